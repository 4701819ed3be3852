/*
 * Stand-in for the app's Chinese script converter (shortened name e.a.a.a_2), written for this
 * project: it hands on to opencc4j. a() the shared instance, a(s) to simplified characters,
 * b(s) to traditional characters.
 */
package e.a.a;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public String a(String text) {
        return ZhConverterUtil.toSimple(text);
    }

    public String b(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
