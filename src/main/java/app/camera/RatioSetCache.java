/*
 * Groups camera sizes by aspect ratio, with one sorted set per ratio, and answers lookups with the
 * set for the exact ratio or the nearest one. addItem fills the map, findClosestSet reads it, and
 * clear empties every group.
 */
package app.camera;

import androidx.collection.ArrayMap;

import cn.valririo.www.camera.model.AspectRatio;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class RatioSetCache {

    private final ArrayMap<AspectRatio, SortedSet<CameraSize>> ratioSets = new ArrayMap<>();

    public boolean addItem(CameraSize item){
        // An item joins the first existing ratio it matches. A size already in that set returns
        // false and changes nothing.
        for (AspectRatio key: ratioSets.keySet()){
            if (key.matches(item)){
                final SortedSet<CameraSize> sizeSet = ratioSets.get(key);
                if (sizeSet.contains(item)){
                    return false;
                } else {
                    sizeSet.add(item);
                    return true;
                }
            }
        }
        final SortedSet<CameraSize> sizeSet = new TreeSet<>();
        sizeSet.add(item);
        ratioSets.put(AspectRatio.of(item.getWidth(), item.getHeight()), sizeSet);
        return true;
    }

    public SortedSet<CameraSize> findClosestSet(AspectRatio size){
        if (ratioSets.get(size) != null){
            return ratioSets.get(size);
        } else {
            AspectRatio closestRatio = size;
            // Only ratios less than 1.0 apart from the request count. If none qualifies,
            // closestRatio stays the requested ratio, whose exact lookup already gave null, so
            // null is returned.
            float closestValue = 1.0f;
            for (AspectRatio ratio : getRatios()){
                if (Math.abs(size.getRatio() - ratio.getRatio()) < closestValue){
                    closestValue = Math.abs(size.getRatio() - ratio.getRatio());
                    closestRatio = ratio;
                }
            }
            return ratioSets.get(closestRatio);
        }

    }

    public void clear(){
        ratioSets.clear();
    }

    public Set<AspectRatio> getRatios(){
        return ratioSets.keySet();
    }

}
