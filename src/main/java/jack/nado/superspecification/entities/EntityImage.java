/*
 * Holds one image file path in a public field that the picker code reads directly.
 */
package jack.nado.superspecification.entities;

/**
 * 图片的实体类
 */
public class EntityImage {
    public String path; //图片路径

    public EntityImage(String path) {
        this.path = path;
    }
}
