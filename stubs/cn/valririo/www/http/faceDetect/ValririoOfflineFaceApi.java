/*
 * Stand-in for the on-device face library's API. The library is absent here (see FaceController),
 * so an image handed to it is only logged.
 */
package cn.valririo.www.http.faceDetect;

import app.display.AppLogger;

public final class ValririoOfflineFaceApi {
    public static final ValririoOfflineFaceApi INSTANCE = new ValririoOfflineFaceApi();

    private ValririoOfflineFaceApi() {
    }

    public void addFaceImage(String tag, long customerUid, String photoPath) {
        AppLogger.info("offline face library absent, image not added for customer ", customerUid);
    }
}
