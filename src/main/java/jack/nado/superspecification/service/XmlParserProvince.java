package jack.nado.superspecification.service;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import jack.nado.superspecification.entities.EntityCity;
import jack.nado.superspecification.entities.EntityDistrict;
import jack.nado.superspecification.entities.EntityProvince;

/**
 * 解析省市区数据（assets/province_data.xml）
 */
public class XmlParserProvince extends DefaultHandler {
    private List<EntityProvince> listProvince = new ArrayList<EntityProvince>();
    private EntityProvince province;
    private EntityCity city;

    public List<EntityProvince> getListProvince() {
        return listProvince;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("province".equals(qName)) {
            province = new EntityProvince(attributes.getValue("name"));
            listProvince.add(province);
        } else if ("city".equals(qName)) {
            city = new EntityCity(attributes.getValue("name"));
            province.getCityList().add(city);
        } else if ("district".equals(qName)) {
            city.getDistrictList().add(new EntityDistrict(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }
}
