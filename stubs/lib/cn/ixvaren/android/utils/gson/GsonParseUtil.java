/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.gson;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonParseUtil {

    private static final Gson GSON = new Gson();

    public static <T> T parse(String json, Class<T> clazz) throws GsonParseException {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            throw new GsonParseException(e);
        }
    }
}
