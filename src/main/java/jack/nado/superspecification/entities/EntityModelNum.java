/*
 * Serializable model-number entry holding the owning product id, a name and a check flag for
 * selection state, all mutable. serialVersionUID is pinned at 1, so saved instances stay readable
 * while the fields remain compatible.
 */
package jack.nado.superspecification.entities;

import java.io.Serializable;

/**
 * 型号（款号）实体类
 */
public class EntityModelNum implements Serializable {
    private static final long serialVersionUID = 1L;

    private long modelId;//所属产品id
    private String name;
    private boolean check;//是否选中

    public long getModelId() {
        return modelId;
    }

    public void setModelId(long modelId) {
        this.modelId = modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
