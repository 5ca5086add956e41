// Stand-in for the weiweiwang search library's StringUtils (not served anywhere reachable).
package weiweiwang.github.search.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
