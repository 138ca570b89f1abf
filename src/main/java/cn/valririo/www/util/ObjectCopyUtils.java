/*
 * Copies objects either through Java serialization or through a JSON round trip with Gson; both
 * methods return null instead of throwing when the copy fails.
 */
package cn.valririo.www.util;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

//深拷贝用途
public class ObjectCopyUtils {
    public static <T extends Serializable> T deepCopy(T object) {
        T copy = null;
        try {
            // Serialize the object
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Every object reachable from the argument must be serializable, or writeObject throws
            // and deepCopy returns null.
            oos.writeObject(object);
            oos.close();

            // Deserialize the object
            ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            copy = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    public static <A, T> T convertViaGson(A sourceObj, Class<T> resulClazz) {
        try {
            Gson gson = new Gson();
            // The JSON is read back by field name, so the target class may differ from the source
            // class; fields with no match in it are skipped.
            String objJsonStr = gson.toJson(sourceObj);
            return gson.fromJson(objJsonStr, resulClazz);
        } catch (Exception e) {
            return null;
        }
    }
}
