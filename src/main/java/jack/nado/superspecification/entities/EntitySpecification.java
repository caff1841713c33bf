/*
 * A mutable bean for one specification post, holding its title, content and time, and the id of
 * the product it belongs to. It also keeps counters for reposts, comments, complaints, likes and
 * dislikes, plus the publisher and lists of comments, complaints and image URLs. Three int status
 * flags start at 0 and record the current user's like, dislike and comment state.
 */
package jack.nado.superspecification.entities;

import java.util.List;

/**
 * 规格的实体类
 */
public class EntitySpecification {
    private long id;
    private String title;
    private String createTime;
    /**
     * Counts are plain ints that this class stores as given; it never increments or checks them.
     */
    private int turnCount;//转帖数量
    private int commentCount;//评论数量
    private String content;//产品特点
    private int complainCount;//投诉数量
    private int zanCount;//点赞数量
    private int unZanCount;//取消点赞数量
    /**
     * Refers to the id of an EntityModel, which is also a long.
     */
    private long modelId;//关联产品id
    private int isUsefull;//是否有用
    /**
     * isReport and isUsefull are int flags that are stored but never interpreted here.
     */
    private int isReport;//是否转载
    /**
     * Owner and forwarder ids are strings, although the post's own id is a long.
     */
    private String customer_id;//该评论的所属用户id
    private String forward_customer_id;//转发用户id

    /**
     * The publisher and the comment, complaint and image lists are held by reference and returned
     * unchanged by their getters.
     */
    private EntityUser publisher;
    private List<EntityComment> listComment;
    private List<EntityComplain> listComplain;
    private List<String> listImageUrl;
    /**
     * zanstatus, unzanstatus and have_comment_status start at 0 until a setter changes them.
     */
    private int zanstatus=0;
    private int unzanstatus=0;
    private int have_comment_status=0;

    public int getHave_comment_status() {
        return have_comment_status;
    }

    public void setHave_comment_status(int have_comment_status) {
        this.have_comment_status = have_comment_status;
    }

    public int getzanstatus() {
        return zanstatus;
    }

    public void setzanstatus(int zanstatus) {
        this.zanstatus = zanstatus;
    }

    public int getunzanstatus() {
        return unzanstatus;
    }

    public void setunzanstatus(int unzanstatus) {
        this.unzanstatus = unzanstatus;
    }

    public String getForward_customer_id() {
        return forward_customer_id;
    }

    public void setForward_customer_id(String forward_customer_id) {
        this.forward_customer_id = forward_customer_id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getComplainCount() {
        return complainCount;
    }

    public void setComplainCount(int complainCount) {
        this.complainCount = complainCount;
    }

    public int getZanCount() {
        return zanCount;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public int getUnZanCount() {
        return unZanCount;
    }

    public void setUnZanCount(int unZanCount) {
        this.unZanCount = unZanCount;
    }

    public List<EntityComment> getListComment() {
        return listComment;
    }

    public void setListComment(List<EntityComment> listComment) {
        this.listComment = listComment;
    }

    public List<EntityComplain> getListComplain() {
        return listComplain;
    }

    public void setListComplain(List<EntityComplain> listComplain) {
        this.listComplain = listComplain;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public int getIsUsefull() {
        return isUsefull;
    }

    public void setIsUsefull(int isUsefull) {
        this.isUsefull = isUsefull;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<String> getListImageUrl() {
        return listImageUrl;
    }

    public void setListImageUrl(List<String> listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public EntityUser getPublisher() {
        return publisher;
    }

    public void setPublisher(EntityUser publisher) {
        this.publisher = publisher;
    }

}
