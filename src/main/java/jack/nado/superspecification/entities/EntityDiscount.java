package jack.nado.superspecification.entities;

/**
 * 代金券实体类
 */
public class EntityDiscount {
}
