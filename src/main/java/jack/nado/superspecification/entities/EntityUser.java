/*
 * Serializable user profile with counters, which its own header says is stored locally. Field
 * names and types are therefore part of the saved format, and serialVersionUID is pinned at 1.
 * Most fields have getter and setter pairs. address, gold and alreadyBuyCountl have only getters,
 * so here they keep their defaults unless filled some other way, such as deserialization. ifbuy is
 * written elsewhere, for example set to 1 before the question screen opens from the want-to-buy
 * list.
 */
package jack.nado.superspecification.entities;

import java.io.Serializable;

/**
 * 用户实体类，登录信息序列化后保存在本地
 */
public class EntityUser implements Serializable {
    /**
     * Because the id is fixed, a changed field layout is not rejected by the version check;
     * removed fields are dropped and new ones take defaults.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;//昵称
    private String phone;
    private String password;
    private String registerDate;//注册日期
    private String imageUrl;//头像
    private String address;
    private int sex;
    private int score;//积分
    private int gold;//金币
    private int alreadyBuyCountl;//已购买数量
    private int friendtrend_num;//好友动态数量
    private int manual_num;//说明书数量
    private int comment_num;//评论数量
    private int answer_num;//回答数量
    /**
     * Starts as an empty string, so this getter returns non-null until a caller sets null
     * explicitly.
     */
    private String recom_keyword = "";//推荐关键词
    private String buyerid;//淘宝用户id
    private int ifbuy;//1想购买 2已购买

    public EntityUser() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAddress() {
        return address;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getGold() {
        return gold;
    }

    public int getAlreadyBuyCountl() {
        return alreadyBuyCountl;
    }

    public int getFriendtrend_num() {
        return friendtrend_num;
    }

    public void setFriendtrend_num(int friendtrend_num) {
        this.friendtrend_num = friendtrend_num;
    }

    public int getManual_num() {
        return manual_num;
    }

    public void setManual_num(int manual_num) {
        this.manual_num = manual_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public int getAnswer_num() {
        return answer_num;
    }

    public void setAnswer_num(int answer_num) {
        this.answer_num = answer_num;
    }

    public String getRecom_keyword() {
        return recom_keyword;
    }

    public void setRecom_keyword(String recom_keyword) {
        this.recom_keyword = recom_keyword;
    }

    /**
     * Lowercase after get and set, so callers must use getbuyerid and setbuyerid exactly.
     */
    public String getbuyerid() {
        return buyerid;
    }

    public void setbuyerid(String buyerid) {
        this.buyerid = buyerid;
    }

    public int getIfbuy() {
        return ifbuy;
    }

    public void setIfbuy(int ifbuy) {
        this.ifbuy = ifbuy;
    }
}
