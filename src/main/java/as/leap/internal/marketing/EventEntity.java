/*
 * Plain holder for one event-table row: the row's _id, the event id and the campaign id. EventDao
 * builds it through create when reading a cursor and reads its getters when writing.
 */
package as.leap.internal.marketing;

import as.leap.internal.database.BaseEntity;

public class EventEntity extends BaseEntity {
    private long id;
    private String eventId;
    private String campaignId;

    /**
     * Sets all three fields at once. EventDao.fromCursor uses it for each row it reads.
     */
    public static EventEntity create(long id, String eventId, String campaignId) {
        EventEntity entity = new EventEntity();
        entity.id = id;
        entity.eventId = eventId;
        entity.campaignId = campaignId;
        return entity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
