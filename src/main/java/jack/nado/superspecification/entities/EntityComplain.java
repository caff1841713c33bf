/*
 * Holder for one complaint: id, text, creation time, purchase time and the publishing user. The id
 * can be set but has no getter here. Both times are kept as the strings they were given, with no
 * parsing.
 */
package jack.nado.superspecification.entities;

/**
 * 投诉实体类
 */
public class EntityComplain {
    private long id;
    private String content;
    private String createTime;
    private String buyTime;//购买时间
    private EntityUser publisher;

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public EntityUser getPublisher() {
        return publisher;
    }

    public void setPublisher(EntityUser publisher) {
        this.publisher = publisher;
    }
}
