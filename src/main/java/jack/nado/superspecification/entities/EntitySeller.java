/*
 * Holder for one shop listing: id and open id as strings, image URL, title, shop nickname,
 * location, price and monthly sales count. All fields are set and read through plain accessors
 * with no checks. Unset numbers read 0 and unset strings read null.
 */
package jack.nado.superspecification.entities;

/**
 * 商家商品实体类
 */
public class EntitySeller {
    /**
     * Kept as a String, unlike the long ids of the other entities.
     */
    private String id;
    private String openId;//淘宝商品open_iid
    private String imageUrl;
    private String title;
    private String seller;//店铺昵称
    private String address;//所在地
    /**
     * Stored as a binary double, so display code should format it rather than print it raw.
     */
    private double price;
    private int tradeCount;//月销量

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(int tradeCount) {
        this.tradeCount = tradeCount;
    }
}
