package com.Valvifen.Siren.view;

import static org.junit.Assert.assertEquals;

import com.Valvifen.Siren.sortlistview.CharacterParser;
import com.Valvifen.Siren.sortlistview.GroupMemberBean;
import com.Valvifen.Siren.sortlistview.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the screens' widgets rest on: the A-Z brand order. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private static GroupMemberBean brand(String name) {
        GroupMemberBean bean = new GroupMemberBean();
        bean.setName(name);
        String initial = CharacterParser.getInstance().getSelling(name).substring(0, 1).toUpperCase();
        bean.setSortLetters(initial.matches("[A-Z]") ? initial : "#");
        return bean;
    }

    @Test
    public void brandsAreOrderedByTheirPinyinInitialWithOthersLast() {
        assertEquals("youyiku", CharacterParser.getInstance().getSelling("优衣库"));
        List<GroupMemberBean> brands = new ArrayList<>();
        for (String name : Arrays.asList("优衣库", "7度", "阿迪达斯", "ZARA", "百丽", "李宁")) {
            brands.add(brand(name));
        }
        Collections.sort(brands, new PinyinComparator());
        List<String> order = new ArrayList<>();
        for (GroupMemberBean bean : brands) {
            order.add(bean.getSortLetters() + bean.getName());
        }
        assertEquals(Arrays.asList("A阿迪达斯", "B百丽", "L李宁", "Y优衣库", "ZZARA", "#7度"), order);
    }
}
