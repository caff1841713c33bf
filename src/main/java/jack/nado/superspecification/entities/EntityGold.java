package jack.nado.superspecification.entities;

/**
 * 我的金币类
 */
public class EntityGold {
}
