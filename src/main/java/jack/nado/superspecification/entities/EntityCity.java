/*
 * City with a fixed name and a district list that starts empty, is never replaced, and is filled
 * by callers through the returned live list.
 */
package jack.nado.superspecification.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市实体类
 */
public class EntityCity {
    private String name;
    private List<EntityDistrict> districtList = new ArrayList<EntityDistrict>();

    public EntityCity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<EntityDistrict> getDistrictList() {
        return districtList;
    }
}
