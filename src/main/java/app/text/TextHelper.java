/*
 * Static helpers that build strings by concatenation or with a StringBuilder, plus one that
 * inflates a layout; none of them keep any state between calls.
 */
package app.text;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
    /**
     * The view group only supplies the context; the layout goes into root, and is added to it only
     * when attachToRoot is true.
     */
    public static View inflate(ViewGroup viewGroup, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, root, attachToRoot);
    }

    /**
     * Returns the builder rather than a string, so the caller can keep appending.
     */
    public static StringBuilder concatIntSuffix(String a, int i, String b) {
        return new StringBuilder().append(a).append(i).append(b);
    }

    public static StringBuilder concatPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String concatInt(String a, int i) {
        return a + i;
    }

    public static String concatLong(String a, long i) {
        return a + i;
    }

    /**
     * The fragment is appended through its toString, so a null fragment appears as the text null.
     */
    public static String concatFragment(String a, Fragment frag, String b) {
        return a + frag + b;
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /**
     * Both strings are appended to the caller's builder, which is changed in place, and the whole
     * builder contents are returned, not only the new part.
     */
    public static String appendAll(StringBuilder sb, String a, String nestedPrefix) {
        sb.append(a);
        sb.append(nestedPrefix);
        return sb.toString();
    }

    /**
     * The parser's position description goes before content, and the passed builder is modified
     * just as in appendAll.
     */
    public static String appendParserPosition(XmlPullParser xmlPullParser, StringBuilder stringBuilder, String content) {
        stringBuilder.append(xmlPullParser.getPositionDescription());
        stringBuilder.append(content);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder().append(a);
    }
}
