package jack.nado.superspecification.entities;

/**
 * 收货地址实体类
 */
public class EntityReceiveAddress {
}
