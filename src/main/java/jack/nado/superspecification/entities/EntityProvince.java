/*
 * Province with a fixed name and a city list that starts empty and is filled through getCityList's
 * live list. Together with the city and district types, it forms a province, city and district
 * tree.
 */
package jack.nado.superspecification.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份实体类
 */
public class EntityProvince {
    private String name;
    private List<EntityCity> cityList = new ArrayList<EntityCity>();

    public EntityProvince(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<EntityCity> getCityList() {
        return cityList;
    }
}
