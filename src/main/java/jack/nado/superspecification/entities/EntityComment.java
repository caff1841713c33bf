/*
 * Mutable holder for one comment: its id, text and creation time string, int counters, and int
 * flags for liked and useful. It also holds the publishing user and the image, title and id of the
 * specification it belongs to. Each field is read and written through a plain getter and setter
 * with no checks, so numbers start at 0 and references at null until set. The accessors for
 * content2 and spImg use a lowercase letter after get and set, so callers must use those exact
 * names.
 */
package jack.nado.superspecification.entities;

/**
 * 评论实体类
 */
public class EntityComment {
    private long id;
    private String content;
    private String createTime;
    /**
     * Stored as an int rather than a boolean; the meaning of each value is decided by whoever
     * fills it.
     */
    private int isZan;//是否已赞
    private int zanCount;//点赞数量
    private int complainCount;//投诉数量
    private int commentCount;//回复数量
    private int isUsefull;//是否有用
    private EntityUser publisher;
    private String content2;
    private String spImg;//所属说明书图片
    private String spTitle;//所属说明书标题
    private int specificationId;//所属说明书id

    public long getId() {
        return id;
    }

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

    public int getIsZan() {
        return isZan;
    }

    public void setIsZan(int isZan) {
        this.isZan = isZan;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getComplainCount() {
        return complainCount;
    }

    public void setComplainCount(int complainCount) {
        this.complainCount = complainCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getIsUsefull() {
        return isUsefull;
    }

    public void setIsUsefull(int isUsefull) {
        this.isUsefull = isUsefull;
    }

    public EntityUser getPublisher() {
        return publisher;
    }

    public void setPublisher(EntityUser publisher) {
        this.publisher = publisher;
    }

    public String getcontent2() {
        return content2;
    }

    public void setcontent2(String content2) {
        this.content2 = content2;
    }

    public String getspImg() {
        return spImg;
    }

    public void setspImg(String spImg) {
        this.spImg = spImg;
    }

    public String getSpTitle() {
        return spTitle;
    }

    public void setSpTitle(String spTitle) {
        this.spTitle = spTitle;
    }

    public int getSpecificationId() {
        return specificationId;
    }

    public void setSpecificationId(int specificationId) {
        this.specificationId = specificationId;
    }
}
