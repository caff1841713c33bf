package jack.nado.superspecification.entities;

/**
 * 图片的实体类
 */
public class EntityImage {
    public String path; //图片路径
    public String name; //图片名称
    public long time; //添加时间

    public EntityImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
