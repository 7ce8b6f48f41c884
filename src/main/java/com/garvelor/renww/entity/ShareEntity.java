/*
 * Read-only holder with no setters and no constructor, so all of its fields are filled from
 * outside. Any field the sender leaves out reads as null, or as false for timeline.
 */
package com.garvelor.renww.entity;

/** What the page sends to share or openWin. */
public class ShareEntity {
    private String name;
    private Extra extra;

    public String getName() {
        return name;
    }

    public Extra getExtra() {
        return extra;
    }

    /**
     * Flat set of fields matching WXShareManager's parameters: url, title, description and pic for
     * a web page, pic for a picture, and text for a text. timeline picks the scene for each of
     * them.
     */
    public static class Extra {
        private String type;
        private String contentUrl;
        private String title;
        private String description;
        private String pic;
        private boolean timeline;
        private String text;
        private String url;

        public String getType() {
            return type;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPic() {
            return pic;
        }

        public boolean isTimeline() {
            return timeline;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
