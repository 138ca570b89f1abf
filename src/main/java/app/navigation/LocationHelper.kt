/*
 * Location utilities: a straight-line distance between two coordinates, and a one-shot position
 * request. requestSingleLocation first checks that the GPS or network provider is on. It then asks
 * LocationManager for one update using fine-accuracy criteria. The listener unregisters itself and
 * hands a latitude/longitude pair to the caller. A provider switched off during the wait is
 * reported as (-1.0, -1.0).
 */
package app.navigation

import android.app.Activity
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import app.display.AppLogger

/**
 * 位置工具类
 */
object LocationHelper {

    /**
     * 根据起点、终点坐标计算两点之间的距离，单位:米。
     */
    @JvmStatic
    fun distanceMeters(
        startLat: Double,
        startLng: Double,
        endLat: Double,
        endLng: Double
    ): Float {
        AppLogger.i("Location", "---startLatitude:$startLat, startLongitude:$startLng")
        AppLogger.i("Location", "--- endLatitude:$endLat, endLongitude:$endLng")
        
        // distanceBetween writes the distance in meters to result[0]; one element is enough
        // because the bearings are written only when the array is longer.
        val result = FloatArray(1)
        Location.distanceBetween(startLat, startLng, endLat, endLng, result)
        
        val distance = result[0]
        AppLogger.i("Location", "---distance: $distance")
        return distance
    }

    /**
     * 创建位置查询条件
     */
    private fun createCriteria(): Criteria {
        val criteria = Criteria()
        // Criteria only guide which provider is chosen: fine accuracy at high power, no altitude,
        // bearing or speed, and no provider that may cost money.
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isAltitudeRequired = false
        criteria.isBearingRequired = false
        criteria.isCostAllowed = false
        criteria.powerRequirement = Criteria.POWER_HIGH
        criteria.isSpeedRequired = false
        return criteria
    }

    /**
     * 判断位置服务是否开启
     */
    private fun isLocationEnabled(locationManager: LocationManager): Boolean {
        val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        AppLogger.getInstance().log("gps:", isGpsEnabled)
        AppLogger.getInstance().log("network:", isNetworkEnabled)
        // Either provider counts, e.g. GPS off and network on gives true.
        return isGpsEnabled || isNetworkEnabled
    }

    /**
     * 请求单次定位
     * @param content 上下文
     * @param listener 定位结果回调 (纬度, 经度)
     */
    @JvmStatic
    fun requestSingleLocation(
        content: Activity,
        listener: (Pair<Double, Double>) -> Unit
    ) {
        val locationManager = content.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        val isLocationEnabled = isLocationEnabled(locationManager)
        AppLogger.getInstance().log("Location", "---isLocationServiceOpen: $isLocationEnabled")
        
        // When both providers are off no update is requested and listener is not called at all, so
        // callers get no callback in that case.
        if (isLocationEnabled) {
            // A null Looper delivers the callbacks on the calling thread's looper;
            // requestSingleUpdate also needs location permission and throws SecurityException
            // without it.
            locationManager.requestSingleUpdate(createCriteria(), object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    AppLogger.getInstance().log("Location", "--onLocationChanged: $location ")
                    locationManager.removeUpdates(this)
                    val latitude = location.latitude
                    val longitude = location.longitude
                    AppLogger.getInstance().log("Location", "--Latitude: $latitude, Longitude: $longitude")
                    listener(Pair(latitude, longitude))
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                    AppLogger.getInstance().log("Location", "--onStatusChanged: $provider ")
                }

                override fun onProviderEnabled(provider: String) {
                    AppLogger.getInstance().log("Location", "--onProviderEnabled: $provider ")
                }

                override fun onProviderDisabled(provider: String) {
                    AppLogger.getInstance().log("Location", "--onProviderDisabled: $provider ")
                    locationManager.removeUpdates(this)
                    // (-1.0, -1.0) marks that the provider went off before a fix arrived, so
                    // callers must test for it rather than treat it as a coordinate.
                    listener(Pair(-1.0, -1.0))
                }
            }, null)
        }
    }
}
