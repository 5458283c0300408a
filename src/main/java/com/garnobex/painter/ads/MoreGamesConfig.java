/*
 * Reads the promoted-app list from the XML asset moregames/index.txt when constructed. It keeps
 * only entries whose id differs from ownPackage and whose type matches platformFilter, or every
 * type when the filter is "any". Each kept entry gets a capitalized title and a two-line split of
 * its name. It also keeps a row of up to six consecutive, wrapping indices into that list, and
 * gridSize decides how many of them advance. If parsing fails, apps is null.
 */
package com.garnobex.painter.ads;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MoreGamesConfig {

    /**
     * Indexed by sizeIndex to form the size part of image asset names.
     */
    public static final String[] sizePrefixes = {"med_", "large_"};

    public String ownPackage, platformFilter;
    public int gridSize, maxTextLength, groupIndex, sizeIndex;
    public AppList apps;
    public boolean ready;
    public long lastUpdate;
    /**
     * Consecutive positions in apps, starting at 0..5; shiftIndices moves them forward together.
     */
    public int currentIndex, nextIndex, index2, index3, index4, index5;

    public MoreGamesConfig(Context ctx, String ownPkg, String platform, //
            int group, int size, int maxSize, int grid) {
        gridSize = grid;
        maxTextLength = maxSize;
        groupIndex = group;
        sizeIndex = size;
        ownPackage = ownPkg;
        platformFilter = platform;
        ready = false;
        lastUpdate = 0;
        currentIndex = 0;
        nextIndex = 1;
        index2 = 2;
        index3 = 3;
        index4 = 4;
        index5 = 5;
        apps = parseAppList(ctx);
    }

    /**
     * Each index follows the one before it: with gridSize 4, 5 apps and i = 3, this gives
     * nextIndex 4, index2 0 and index3 1, while index4 and index5 keep their old values.
     */
    private void shiftIndices(int i) {
        nextIndex = nextIndexOf(i);
        if (gridSize >= 3)
            index2 = nextIndexOf(nextIndex);
        if (gridSize >= 4)
            index3 = nextIndexOf(index2);
        if (gridSize >= 5)
            index4 = nextIndexOf(index3);
        if (gridSize == 6)
            index5 = nextIndexOf(index4);
    }

    private int nextIndexOf(int index) {
        // Wraps by list size; an empty list makes the modulo throw ArithmeticException.
        return (index + 1) % apps.size();
    }

    public class AppEntry {

        public String appId;
        public String name;
        public String url;
        public String type;
        public String image;
        public int version;
        public String text;
        public String firstLine;
        public String secondLine;
        public String title;

        public AppEntry() {
            appId = "";
            name = "";
            url = "";
            type = "";
            image = "";
            version = 0;
            text = "";
            firstLine = "";
            secondLine = "";
            title = "";
        }

        public void buildTitle() {
            // These joining words stay lowercase, and every other word is capitalized.
            String[] stopWords = {"and", "or", "for", "of"};
            String[] words = name.split(" ");

            StringBuilder result = new StringBuilder();
            for (int i = 0; i < words.length; i++) {
                if (i > 0)
                    result.append(" ");

                // Each word is lowercased first, so "SPACE of WAR" becomes "Space of War".
                words[i] = words[i].toLowerCase();

                boolean isStopWord = false;
                for (int j = 0; j < stopWords.length; j++) {
                    if (words[i].equals(stopWords[j])) {
                        isStopWord = true;
                        break;
                    }
                }

                if (!isStopWord) {
                    String result2 = "" + words[i].charAt(0);
                    result2 = result2.toUpperCase();
                    result2 += words[i].substring(1);
                    result.append(result2);
                } else
                    result.append(words[i]);
            }

            title = result.toString();
        }

        public void splitLines() {
            // Names within maxTextLength characters fit on one line.
            if (name.length() <= maxTextLength) {
                firstLine = name;
                secondLine = "";
                return;
            }

            String[] chunks = name.split(" ");

            // A single word stays whole on the first line even if it exceeds the limit.
            if (chunks.length == 1) {
                firstLine = name;
                secondLine = "";
            } else if (chunks.length == 2) {
                firstLine = chunks[0];
                secondLine = chunks[1];
            } else if (chunks.length >= 3) {
                // Only the first three words are used, and the length sums leave out the space:
                // with a limit of 8, "Big Red Ball Game" gives 3+3=6<8, so the lines are "Big Red"
                // and "Ball".
                if (chunks[0].length() + chunks[1].length() < maxTextLength) {
                    firstLine = chunks[0] + " " + chunks[1];
                    secondLine = chunks[2];
                } else if (chunks[1].length() + chunks[2].length() < maxTextLength) {
                    firstLine = chunks[0];
                    secondLine = chunks[1] + " " + chunks[2];
                } else {
                    firstLine = chunks[0];
                    secondLine = chunks[1];
                }
            }
        }

    }

    public class AppList {

        private ArrayList<AppEntry> entries;

        public AppList() {
            entries = new ArrayList<AppEntry>();
        }

        public int size() {
            return entries.size();
        }

        public AppEntry getEntry(int i) {
            return entries.get(i);
        }

        // skips this app itself and apps of other platforms
        public void add(AppEntry entry) {
            if (!entry.appId.equals(ownPackage)) {
                if (entry.type.equals(platformFilter) || platformFilter.equals("any")) {
                    // Title and lines are worked out once, when the entry is accepted, using the
                    // outer maxTextLength.
                    entry.buildTitle();
                    entry.splitLines();
                    entries.add(entry);
                }
            }
        }

    }

    private AppList parseAppList(Context ctx) {
        AppList list = new AppList();

        try {
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            xmlFactory.setNamespaceAware(true);
            XmlPullParser xmlParser = xmlFactory.newPullParser();
            // The asset has a .txt name but is read as UTF-8 XML.
            InputStream rawXml = ctx.getAssets().open("moregames/index.txt");
            xmlParser.setInput(rawXml, "UTF-8");

            AppEntry current = null;
            int eventType = xmlParser.getEventType();
            try {
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    eventType = xmlParser.next();
                    if (eventType == XmlPullParser.START_DOCUMENT || eventType == XmlPullParser.END_DOCUMENT) {
                        continue;
                    }
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xmlParser.getName().equals("app")) {
                            // Each app start tag begins a new entry; attributes not listed below
                            // are ignored.
                            current = new AppEntry();

                            for (int i = 0; i < xmlParser.getAttributeCount(); i++) {
                                final String attrName = xmlParser.getAttributeName(i);
                                final String attrValue = xmlParser.getAttributeValue(i);

                                if (attrName.equals("id"))
                                    current.appId = attrValue;
                                if (attrName.equals("name"))
                                    current.name = attrValue;
                                if (attrName.equals("image"))
                                    current.image = attrValue;
                                if (attrName.equals("type"))
                                    current.type = attrValue;
                                if (attrName.equals("url"))
                                    current.url = attrValue;
                                if (attrName.equals("text"))
                                    current.text = attrValue;
                                // A version that is not a number throws here and makes the whole
                                // list null.
                                if (attrName.equals("version"))
                                    current.version = Integer.parseInt(attrValue);
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // An entry is added only when its closing tag arrives, and add may still
                        // reject it.
                        if (xmlParser.getName().equals("app"))
                            list.add(current);
                    }
                }
                rawXml.close();
            } catch (Exception e) {
                // Any failure while parsing closes the stream and discards everything, giving null
                // rather than a partial list.
                rawXml.close();
                list = null;
            }
        } catch (Exception e) {
            // A failure to create the parser or open the asset also yields null.
            list = null;
        }

        return list;
    }

    public void resetIndex(Context context) {
        currentIndex = 0;
        // Rebuilds the row so that it starts from index 0.
        shiftIndices(currentIndex);
    }

    /**
     * Always returns 0, after resetting the row.
     */
    public int selectIndex(Context context) {
        resetIndex(context);
        return currentIndex;
    }

}
