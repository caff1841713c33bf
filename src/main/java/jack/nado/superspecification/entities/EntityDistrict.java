/*
 * Immutable district: name and postal code are fixed at construction and exposed only through
 * getters.
 */
package jack.nado.superspecification.entities;

/**
 * 区县实体类
 */
public class EntityDistrict {
    private String name;
    private String zipcode;    //邮编

    public EntityDistrict(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
