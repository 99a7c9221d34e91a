/*
 * Groups StyleData entries for one style event under an event type and an optional label; the
 * event is either tied to a scene id or global (sceneless). Entries are added with addData, keyed
 * by their StyleData.Type, and read back in map order through getData. toString lists the event
 * type, the scene id when there is one, and each entry.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.util.classes.FlHashMap;

/** Encapsulated style data of specific scene 
 */
public class StyleDataEvent {
    
    private StyleEventType eventType;
    
    private final int sceneId;
    private final boolean sceneless;

    private final FlHashMap<StyleData.Type, StyleData> dataMap = new FlHashMap<>(10);

    private String label;

    public static enum StyleEventType {
        COLORS_AND_MATERIALS,
        EXPORT_ANIMATION,
        EXPORT_IMAGE,
        IMAGE_DATABASE,
        PHYSICS_SYMBOLS,
        POSTPROCESSING_STYLE,
    }


    /** Create style data event for scene specific data
     * 
     * @param sceneId
     * @param type 
     */
    public StyleDataEvent(int sceneId, StyleEventType type) {
        this.sceneless = false;
        this.sceneId = sceneId;
        this.eventType = type;
    }

    /**
     * Create style data event for global data not related to scene
     * 
     * @param type 
     */
    public StyleDataEvent(StyleEventType type) {
        this.sceneless = true;
        // -1 only fills the final field. getSceneId throws UnsupportedOperationException for
        // sceneless events instead of returning it, so check isSceneless first.
        this.sceneId = -1;
        this.eventType = type;
    }

    public StyleEventType getEventType() {
        return this.eventType;
    }

    public void setEventType(StyleEventType type) {
        this.eventType = type;
    }

    public void addData(StyleData data) {
        dataMap.put(data.getType(), data);
    }

    public StyleData[] getData() {
        // Builds a new array on each call by reading positions 0 to size-1 of the map, so changing
        // the array does not change the stored entries.
        StyleData[] data = new StyleData[dataMap.size()];
        for( int i=0; i < data.length; ++i) {
            data[i] = dataMap.getValueAt(i);
        }
        return data;
    }

    public boolean isSceneless() {
        return this.sceneless;
    }

    public int getSceneId() {
        if ( sceneless ) {
            throw new UnsupportedOperationException();
        }
        return this.sceneId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // eventType must be non-null here because name() is called on it, yet setEventType accepts
        // null.
        builder.append("Event type: ").append(this.eventType.name()).append("\n");
        if (!this.sceneless) {
            builder.append("Scene ID: ").append(this.sceneId).append("\n");
        }
        StyleData[] data = this.getData();
        for (int i = 0; i < data.length; ++i) {
            builder.append("Data ").append(i).append(":\n");
            builder.append(data[i].toString());
        }
        return builder.toString();
    }
}
