// Stand-in for the xml-to-json library (fr.arnaudguyon.xmltojsonlib, "XML to JSON for Android"): only the members the app calls.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Converts an XML document to a JSONObject: the root element becomes a property named by its tag;
 * an element becomes an object whose attributes are string properties and whose child elements are
 * properties named by their tags (an array when a tag repeats); text of an element that has
 * attributes or children goes under "content", an element holding only text becomes that string,
 * and an empty element an empty object. Text that is not well-formed XML gives an empty object.
 */
public class XmlToJson {

    private static final String CONTENT = "content";

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            try {
                return new XmlToJson(parse(xml));
            } catch (Exception e) {
                return new XmlToJson(new JSONObject());
            }
        }
    }

    /** An element being read: its tag, attributes and children so far, and its text. */
    private static final class Element {
        final String name;
        final JSONObject object = new JSONObject();
        final StringBuilder text = new StringBuilder();

        Element(String name) {
            this.name = name;
        }

        Object value() throws JSONException {
            String content = text.toString().trim();
            if (object.length() == 0) {
                return content.isEmpty() ? new JSONObject() : content;
            }
            if (!content.isEmpty()) {
                object.put(CONTENT, content);
            }
            return object;
        }
    }

    private static JSONObject parse(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));

        JSONObject result = new JSONObject();
        Deque<Element> open = new ArrayDeque<>();
        boolean rootSeen = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    if (open.isEmpty() && rootSeen) {
                        throw new JSONException("more than one root element");
                    }
                    rootSeen = true;
                    Element element = new Element(parser.getName());
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        element.object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    open.push(element);
                    break;
                }
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT:
                    if (!open.isEmpty()) {
                        open.peek().text.append(parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG: {
                    Element element = open.pop();
                    JSONObject parent = open.isEmpty() ? result : open.peek().object;
                    add(parent, element.name, element.value());
                    break;
                }
                default:
                    break;
            }
        }
        if (!rootSeen || !open.isEmpty()) {
            throw new JSONException("no complete root element");
        }
        return result;
    }

    /** Puts value under name; a name already present turns into an array of all its values. */
    private static void add(JSONObject parent, String name, Object value) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, value);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(value);
        } else {
            JSONArray array = new JSONArray();
            array.put(existing);
            array.put(value);
            parent.put(name, array);
        }
    }
}
