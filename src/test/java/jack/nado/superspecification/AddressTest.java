/*
 * Robolectric tests of the shipping-address screens: they go from the profile to the address list,
 * detail and editor, and turn the province, city and district WheelViews with synthetic drag
 * gestures. The selected region is read back as the text shown at the top of the editor. Each turn
 * therefore checks both the moved wheel and how the other wheels refill in response.
 */
package jack.nado.superspecification;

import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;

import jack.nado.superspecification.activities.ActivityAddressDetail;
import jack.nado.superspecification.activities.ActivityEditAddress;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.activities.ActivityReceiveAddress;
import jack.nado.superspecification.activities.ActivityUser;
import jack.nado.superspecification.views.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 收货地址：从个人资料进入地址列表、地址详情、编辑地址的省市区三级滚轮（数据来自 assets/province_data.xml）。 */
public class AddressTest extends AppTestBase {

    @Test
    public void profileAddressRowLeadsToListDetailAndProvincePicker() throws Exception {
        restoreLogin("13800000001", "123456");
        ActivityMain main = launch();
        tab(main, 3);
        click(main, R.id.tv_fragment_user_receive_address);
        ActivityUser profile = next(main, ActivityUser.class);
        assertTrue(view(profile, R.id.tv_activity_user_address).getWidth() > 0);   // 没有地址时也点得到
        click(profile, R.id.tv_activity_user_address);
        ActivityReceiveAddress list = next(profile, ActivityReceiveAddress.class);
        // Only the start of the shown text is checked, so the contents of the address rows may
        // vary.
        assertTrue(shown(list).startsWith("收货地址\n新增地址\n收货地址\n收货地址\n"));

        click(list, R.id.tv_activity_receive_address_add);
        // The add button is checked only by which activity it asked to start; that screen is not
        // opened.
        assertEquals(ActivityEditAddress.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        ListView rows = (ListView) view(list, R.id.lv_activity_receive_address);
        // Clicking row 0 opens the detail of the first address.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ActivityAddressDetail detail = next(list, ActivityAddressDetail.class);
        click(detail, R.id.tv_activity_address_detail_edit);
        ActivityEditAddress edit = next(detail, ActivityEditAddress.class);
        assertEquals("江苏省 南京市 玄武区", picked(edit));

        turn(edit, R.id.wv_activity_edit_address_province, 1);
        assertEquals("浙江省 杭州市 上城区", picked(edit));
        click(edit, R.id.iv_activity_edit_address_back);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void turningProvinceRefillsCityAndDistrictWheelsFromFirstEntries() throws Exception {
        ActivityEditAddress edit = open(ActivityEditAddress.class);
        turn(edit, R.id.wv_activity_edit_address__city, 1);
        assertEquals("江苏省 苏州市 姑苏区", picked(edit));
        turn(edit, R.id.wv_activity_edit_address_district, 1);
        assertEquals("江苏省 苏州市 吴中区", picked(edit));

        // 换省后市、区回到新省的第一项，市轮换成新省的市
        turn(edit, R.id.wv_activity_edit_address_province, 2);
        assertEquals("广东省 广州市 越秀区", picked(edit));
        turn(edit, R.id.wv_activity_edit_address__city, 1);
        assertEquals("广东省 深圳市 福田区", picked(edit));
        // 滚过最后一项停在最后一项
        turn(edit, R.id.wv_activity_edit_address__city, 3);
        assertEquals("广东省 深圳市 福田区", picked(edit));
    }

    /** 界面上方显示的 省 市 区 */
    private static String picked(ActivityEditAddress edit) {
        // Drops the editor's heading and joins the remaining lines with spaces, giving "province
        // city district".
        return shown(edit).replace("选择所在地区\n", "").trim().replace('\n', ' ');
    }

    /** 手指在滚轮上向上拖 rows 行（滚轮显示 7 行） */
    private static void turn(ActivityEditAddress edit, int id, int rows) {
        WheelView wheel = (WheelView) view(edit, id);
        // Row height comes from assuming 7 visible rows, e.g. a 280 px wheel gives 40 px rows.
        float row = wheel.getHeight() / 7f;
        float y = wheel.getHeight() / 2f;
        assertTrue(row > 0);
        // Starts at the vertical middle. Each MOVE then goes up one full row, more than the half
        // row WheelView needs to step, so every move selects the next item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < rows; i++) {
            y -= row;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        // UP clears the wheel's partial offset, leaving the selection on the last item reached.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
