/*
 * Holds an album's name, path, cover image and image list; two folders are equal when their paths
 * match without regard to case.
 */
package jack.nado.superspecification.entities;

import java.util.List;

/**
 * 相册的实体类
 */
public class EntityFolder {
    public String name; //相册名称
    public String path; //相册路径
    public EntityImage cover; //封面图片
    public List<EntityImage> images;

    public EntityFolder() {
        super();
    }

    /**
     * 重写相等方法，根据路径相等
     * @param folder 相册实体
     * @return 是否相等
     */
    @Override
    public boolean equals(Object folder) {
        // A non-folder argument throws ClassCastException, which is printed before falling back to
        // identity comparison.
        try {
            EntityFolder ef = (EntityFolder) folder;
            return path.equalsIgnoreCase(ef.path);
        } catch(ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(folder);
    }
}
