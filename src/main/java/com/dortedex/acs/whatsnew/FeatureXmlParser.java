package com.dortedex.acs.whatsnew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.dortedex.acs.R;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the "What's new" version and feature list from an XML resource. Results are cached in the
 * fields and read lazily by the getters.
 */
public class FeatureXmlParser {

    /**
     * The xml resource containing the whats new features.
     */
    private final static int WHATS_NEW_FEATURES_XML = R.xml.whatsnewfeatures;

    /**
     * The xml tag for identifying the whats new version in the xml file.
     */
    private static final String WHATS_NEW_VERSION = "whats_new_version";
    /**
     * The xml tag for identifying a feature in the xml file.
     */
    private static final String FEATURE = "feature";

    // Tags for each field of a feature in the xml
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    // resource types for resources that will be retrieved
    private static final String RES_TYPE_DRAWABLE = "drawable";
    private static final String RES_TYPE_STRING = "string";

    /**
     * The current version of whats new features. 0 if parsing has not yet been done.
     */
    private int whatsNewVersion = 0;

    /**
     * The features that are currently included in whats new. Empty list if parsing has not yet
     * been done.
     */
    private List<Feature> whatsNewFeatures = new ArrayList<>();

    /**
     * The xml parser.
     */
    private final XmlResourceParser xmlParser;

    /**
     * The context used to look up resources.
     */
    private final Context context;

    public FeatureXmlParser(Context context) {
        this.context = context;

        final Resources resources = context.getResources();
        // The parser is opened once and held by the instance. It is closed after the first parse,
        // so later parses find nothing more to read.
        xmlParser = resources.getXml(WHATS_NEW_FEATURES_XML);
    }

    /**
     * Get the current version of whats new features.
     *
     * @return The current version of whats new features
     */
    public int getWhatsNewVersion() {
        // If we haven't yet parsed the file, the variable will be 0, so we'll parse it.
        if (whatsNewVersion == 0) {
            parse();
        }
        return whatsNewVersion;
    }

    /**
     * Get a list of whats new features.
     *
     * @return The features that were found in the xml file
     */
    List<Feature> getWhatsNewFeatures() {
        // If we haven't yet parsed the file, the list will be empty, so we'll parse it.
        if (whatsNewFeatures.isEmpty()) {
            parse();
        }
        return whatsNewFeatures;
    }

    /**
     * Parse errors are logged, not thrown. On failure the features become an immutable empty list,
     * and any version already read is kept.
     */
    private void parse() {
        try {
            extractFeatures();
        } catch (XmlPullParserException | IOException e) {
            AxisLog.exception(e);
            whatsNewFeatures = Collections.emptyList();
        } finally {
            xmlParser.close();
        }
    }

    /**
     * Walks until END_DOCUMENT. Tags other than the version and feature tags are ignored, and
     * features are appended in file order.
     */
    private void extractFeatures() throws XmlPullParserException, IOException {
        int eventType;
        do {
            eventType = xmlParser.next();
            // We only care about start tags and they are represented in int form as 2
            if (eventType == XmlPullParser.START_TAG) {
                switch (xmlParser.getName()) {
                    case WHATS_NEW_VERSION:
                        whatsNewVersion = extractVersion();
                        break;

                    case FEATURE:
                        final Feature feature = extractFeature();
                        if (feature != null) {
                            // A feature without a resolvable title or description comes back null
                            // and is dropped.
                            whatsNewFeatures.add(feature);
                        }
                        break;
                }
            }
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Extracts the version number of whats new features.
     * <p>
     * Should be called at the same time that the xml resource is parsed, the parser must be
     * positioned at the correct xml tag when this method is called.
     *
     * @return The extracted version number
     */
    private int extractVersion() throws IOException, XmlPullParserException {
        int version;
        try {
            // nextText reads the element's text and leaves the parser on its end tag. Non-numeric
            // text such as "1.2" yields 0.
            version = Integer.parseInt(xmlParser.nextText());
        } catch (NumberFormatException e) {
            AxisLog.d("Failed to parse whats new version number");
            version = 0;
        }
        return version;
    }

    /**
     * Extracts all information about one feature and returns a Feature object with the
     * corresponding attributes.
     * <p>
     * Should be called at the same time that the xml resource is parsed, the parser must be
     * positioned at the correct xml tag when this method is called.
     *
     * @return Object representing one feature
     */
    private Feature extractFeature() throws XmlPullParserException, IOException {
        // Title and description are required. The image is optional and stays null when absent or
        // unresolved.
        String title = null;
        String description = null;
        Drawable image = null;

        int eventType;
        do {
            eventType = xmlParser.next();
            // The name is read before the event type check because the end-tag test below also
            // needs it.
            final String tagName = xmlParser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                switch (tagName) {
                    case TITLE:
                        title = parseStringToStringResource(xmlParser.nextText());
                        break;
                    case DESCRIPTION:
                        description = parseStringToStringResource(xmlParser.nextText());
                        break;
                    case IMAGE:
                        image = parseStringToDrawable(xmlParser.nextText());
                        break;
                }
            }
            // Stops on the closing feature tag, so the caller resumes scanning after this feature.
            if (tagName.equals(FEATURE) && eventType == XmlPullParser.END_TAG) {
                break;
            }
        } while (true);

        if (title == null || description == null) {
            // This will happen if the names of the string resources used in the xml are invalid.
            AxisLog.e("Fields were unexpectedly null. " + "\nTitle: " + title + "\nDescription: " + description);
            return null;
        }
        return new Feature(title, description, image);
    }

    private Drawable parseStringToDrawable(String imageFile) {
        @SuppressLint("DiscouragedApi") final Resources resources = context.getResources();
        // The element text is a resource name, not display text. getIdentifier returns 0 when the
        // app package has no resource with that name and type.
        final int resId = resources.getIdentifier(imageFile, RES_TYPE_DRAWABLE, context.getPackageName());
        if (resId <= 0) {
            // Logs and returns null. The feature is still kept, just without an image.
            return (Drawable) resourceError(imageFile, Drawable.class);
        }

        return ContextCompat.getDrawable(context, resId);
    }

    private String parseStringToStringResource(String resourceName) {
        @SuppressLint("DiscouragedApi") final Resources resources = context.getResources();
        final int resId = resources.getIdentifier(resourceName, RES_TYPE_STRING, context.getPackageName());
        if (resId <= 0) {
            // A null here makes extractFeature drop the whole feature.
            return (String) resourceError(resourceName, String.class);
        }
        return context.getResources().getString(resId);
    }

    /**
     * Always returns null. The class argument only names the resource type in the log message.
     */
    private Object resourceError(String resourceName, Class<?> resourceClass) {
        AxisLog.e("No " + resourceClass.getSimpleName() + " resource was found with the name " + resourceName + ", please re-check.");
        return null;
    }
}
