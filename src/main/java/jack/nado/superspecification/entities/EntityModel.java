/*
 * A mutable bean for one product, holding text details, prices, location, follow and use flags, a
 * discount, and a nested list of further products. Most fields are plain strings or ints set one
 * by one through their setters. The constructor starts type at 1. Equality looks only at the
 * numeric id, so two instances with different contents but the same id compare equal.
 */
package jack.nado.superspecification.entities;

import java.util.List;
import java.util.Map;

/**
 * 对应产品的实体
 */
public class EntityModel {
    private long id;    //产品id
    private String name;    //产品名称
    private String description; //简单描述
    private String time;    //发布时间
    private String imageUrl;    //产品封面图标url
    private String imageWordDetail; //文字介绍图物url
    /**
     * The key–value pairs needed to open this product's page; the getter and setter pass the same
     * map reference through.
     */
    private Map<String,String> mapParams;   //进入产品页面参数
    private EntityDiscount discount;    //所持代金券实体
    private int attentStatus;   //是否关注
    /**
     * Child products of the same type; the map and list are stored by reference, so a caller that
     * changes them changes this model too.
     */
    private List<EntityModel> listModel;
    /**
     * Starts at 1 from the constructor rather than 0, so a model that is never set explicitly
     * still carries type 1.
     */
    private int type;   //用于我的关注与我的发布
    /**
     * The price and promotion price are kept as strings, so no numeric formatting or arithmetic
     * happens in this class.
     */
    private String price; //商品价格
    private String promotionPrice;    //商品促销价格
    private String prov;    //省份
    private String city;    //城市
    /**
     * A string follow flag for the developer, separate from the int attentStatus that records
     * following the product itself.
     */
    private String iffollow;    //是否关注的该研发商
    private String updatetime;  //更新时间
    /**
     * These counts are strings as received, unlike the int counts kept in EntitySpecification.
     */
    private String complainnum; //投诉数量
    private String usenum_answer;   //回答数量
    private String use_num; //使用数量
    /**
     * Defaults to 0, meaning not completed, until a setter changes it; fullcontent holds the
     * matching percentage text.
     */
    private int is_full = 0;    //是否完善
    private String fullcontent; //完善百分比
    private String nicename;    //对应用户的昵称
    /**
     * Defaults to 0, meaning this product has not been chosen.
     */
    private int use_status = 0;    //判断是否已经选择该产品

    public EntityModel() {
        type = 1;
    }

    public int getUse_status() {
        return use_status;
    }

    public void setUse_status(int use_status) {
        this.use_status = use_status;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public String getFullcontent() {
        return fullcontent;
    }

    public void setFullcontent(String fullcontent) {
        this.fullcontent = fullcontent;
    }

    public int getIs_full() {
        return is_full;
    }

    public void setIs_full(int is_full) {
        this.is_full = is_full;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    public String getProv() {
        return prov;
    }

    public String getCity() {
        return city;
    }
    public String getUpdatetime() {
        return updatetime;
    }

    public String getComplainnum() {
        return complainnum;
    }

    public String getUsenum_answer() {
        return usenum_answer;
    }
    public String getIffollow() { return iffollow;}

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPromotionPrice(String promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIffollow(String iffollow) { this.iffollow = iffollow;}

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public void setComplainnum(String complainnum) {
        this.complainnum = complainnum;
    }

    public void setUsenum_answer(String usenum_answer) {
        this.usenum_answer = usenum_answer;
    }

    public String getUse_num() {
        return use_num;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<EntityModel> getListModel() {
        return listModel;
    }

    public void setListModel(List<EntityModel> listModel) {
        this.listModel = listModel;
    }

    public int getAttentStatus() {
        return attentStatus;
    }

    public void setAttentStatus(int attentStatus) {
        this.attentStatus = attentStatus;
    }

    public EntityDiscount getDiscount() {
        return discount;
    }

    public void setDiscount(EntityDiscount discount) {
        this.discount = discount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageWordDetail() {
        return imageWordDetail;
    }

    public void setImageWordDetail(String imageWordDetail) {
        this.imageWordDetail = imageWordDetail;
    }

    public Map<String, String> getMapParams() {
        return mapParams;
    }

    public void setMapParams(Map<String, String> mapParams) {
        this.mapParams = mapParams;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * 重写相等方法，根据id相等
     * @param model 产品实体
     * @return 是否相等
     */
    @Override
    public boolean equals(Object model) {
        // Only the long id is compared, so a model with the unset default id 0 equals any other
        // model with id 0. A non-model argument throws ClassCastException, which is printed before
        // falling back to identity comparison.
        try {
            EntityModel em = (EntityModel) model;
            return id == em.getId();
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(model);
    }
}
