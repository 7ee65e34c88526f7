/*
 * Builds three ordered tables mapping bracketed emoji names such as "[微笑]" to drawable resource
 * ids, filled once by a static initializer when the class loads. Each table holds 26 names and
 * then a "[返回]" entry for the same back image, 27 entries in all. LinkedHashMap keeps insertion
 * order, so iterating a table returns entries in the order they are written here. getValue
 * searches the tables in a fixed order and returns the first id found, or 0 when no table holds
 * the name.
 */
package com.project.myrecord.unitls;

import com.project.myrecord.R;

import java.util.LinkedHashMap;

public class EmojiImageUtils {
    /**
     * First table, created at declaration; the other two are left unassigned and created inside
     * the static block before being filled. All three are public, non-final and mutable, so
     * entries added or removed elsewhere change what getValue returns.
     */
    public static LinkedHashMap<String, Integer> EMOTION_CLASSIC_MAP1 = new LinkedHashMap<>(); // 名称和IMG对应的静态常量集合
    /**
     * Assigned in the static block, which runs during class initialization before outside code can
     * read this field.
     */
    public static LinkedHashMap<String, Integer> EMOTION_CLASSIC_MAP2;
    public static LinkedHashMap<String, Integer> EMOTION_CLASSIC_MAP3;

    static {

        // Keys include the square brackets; lookups must pass the same bracketed form, and a bare
        // "微笑" finds nothing.
        EMOTION_CLASSIC_MAP1.put("[微笑]", R.mipmap.emoji_weixiao);
        EMOTION_CLASSIC_MAP1.put("[撇嘴]", R.mipmap.emoji_piezui);
        EMOTION_CLASSIC_MAP1.put("[色]", R.mipmap.emoji_se);
        EMOTION_CLASSIC_MAP1.put("[发呆]", R.mipmap.emoji_fadai);
        EMOTION_CLASSIC_MAP1.put("[得意]", R.mipmap.emoji_deyi);
        EMOTION_CLASSIC_MAP1.put("[流泪]", R.mipmap.emoji_liunei);
        EMOTION_CLASSIC_MAP1.put("[害羞]", R.mipmap.emoji_haixiu);
        EMOTION_CLASSIC_MAP1.put("[闭嘴]", R.mipmap.emoji_bizui);
        EMOTION_CLASSIC_MAP1.put("[睡]", R.mipmap.emoji_shui);
        EMOTION_CLASSIC_MAP1.put("[大哭]", R.mipmap.emoji_daku);
        EMOTION_CLASSIC_MAP1.put("[尴尬]", R.mipmap.emoji_ganga);
        EMOTION_CLASSIC_MAP1.put("[发怒]", R.mipmap.emoji_fanu);
        EMOTION_CLASSIC_MAP1.put("[调皮]", R.mipmap.emoji_tiaopi);
        EMOTION_CLASSIC_MAP1.put("[呲牙]", R.mipmap.emoji_ziya);
        EMOTION_CLASSIC_MAP1.put("[惊讶]", R.mipmap.emoji_jingya);
        EMOTION_CLASSIC_MAP1.put("[难过]", R.mipmap.emoji_nanguo);
        EMOTION_CLASSIC_MAP1.put("[囧]", R.mipmap.emoji_jiong);
        EMOTION_CLASSIC_MAP1.put("[抓狂]", R.mipmap.emoji_zhuakuang);
        EMOTION_CLASSIC_MAP1.put("[吐]", R.mipmap.emoji_tu);
        EMOTION_CLASSIC_MAP1.put("[偷笑]", R.mipmap.emoji_touxiao);
        EMOTION_CLASSIC_MAP1.put("[愉快]", R.mipmap.emoji_yukuai);
        EMOTION_CLASSIC_MAP1.put("[白眼]", R.mipmap.emoji_baiyan);
        EMOTION_CLASSIC_MAP1.put("[傲慢]", R.mipmap.emoji_aoman);
        EMOTION_CLASSIC_MAP1.put("[困]", R.mipmap.emoji_kun);
        EMOTION_CLASSIC_MAP1.put("[惊恐]", R.mipmap.emoji_jingkong);
        EMOTION_CLASSIC_MAP1.put("[流汗]", R.mipmap.emoji_liuhan);

        // The same "[返回]" key closes every table, so getValue("[返回]") resolves in this first table
        // and returns emoji_back.
        EMOTION_CLASSIC_MAP1.put("[返回]", R.mipmap.emoji_back);


        // Must be created before the puts that follow, or they would throw NullPointerException.
        EMOTION_CLASSIC_MAP2 = new LinkedHashMap<>();
        EMOTION_CLASSIC_MAP2.put("[憨笑]", R.mipmap.emoji_hanxiao);
        EMOTION_CLASSIC_MAP2.put("[悠闲]", R.mipmap.emoji_youxian);
        EMOTION_CLASSIC_MAP2.put("[奋斗]", R.mipmap.emoji_fendou);
        EMOTION_CLASSIC_MAP2.put("[咒骂]", R.mipmap.emoji_zhouma);
        EMOTION_CLASSIC_MAP2.put("[疑问]", R.mipmap.emoji_yiwen);
        EMOTION_CLASSIC_MAP2.put("[嘘]", R.mipmap.emoji_xu);
        EMOTION_CLASSIC_MAP2.put("[晕]", R.mipmap.emoji_yun);
        EMOTION_CLASSIC_MAP2.put("[衰]", R.mipmap.emoji_shuai);
        EMOTION_CLASSIC_MAP2.put("[骷髅]", R.mipmap.emoji_kulou);
        EMOTION_CLASSIC_MAP2.put("[敲打]", R.mipmap.emoji_qiaoda);
        EMOTION_CLASSIC_MAP2.put("[再见]", R.mipmap.emoji_zaijian);
        EMOTION_CLASSIC_MAP2.put("[擦汗]", R.mipmap.emoji_chahan);
        EMOTION_CLASSIC_MAP2.put("[抠鼻]", R.mipmap.emoji_koubi);
        EMOTION_CLASSIC_MAP2.put("[鼓掌]", R.mipmap.emoji_guzhang);
        EMOTION_CLASSIC_MAP2.put("[坏笑]", R.mipmap.emoji_huaixiao);
        EMOTION_CLASSIC_MAP2.put("[左哼哼]", R.mipmap.emoji_zuohengheng);
        EMOTION_CLASSIC_MAP2.put("[右哼哼]", R.mipmap.emoji_youhengheng);
        EMOTION_CLASSIC_MAP2.put("[哈欠]", R.mipmap.emoji_haqian);
        EMOTION_CLASSIC_MAP2.put("[鄙视]", R.mipmap.emoji_bishi);
        EMOTION_CLASSIC_MAP2.put("[委屈]", R.mipmap.emoji_weiqu);
        EMOTION_CLASSIC_MAP2.put("[快哭了]", R.mipmap.emoji_kuaikule);
        EMOTION_CLASSIC_MAP2.put("[阴险]", R.mipmap.emoji_yinxian);
        EMOTION_CLASSIC_MAP2.put("[亲亲]", R.mipmap.emoji_qinqin);
        EMOTION_CLASSIC_MAP2.put("[可怜]", R.mipmap.emoji_kelian);
        EMOTION_CLASSIC_MAP2.put("[菜刀]", R.mipmap.emoji_caidao);
        EMOTION_CLASSIC_MAP2.put("[西瓜]", R.mipmap.emoji_xigua);

        // Reusing "[返回]" in a second map adds an entry here; it does not replace the one in the
        // first table, since the maps are separate.
        EMOTION_CLASSIC_MAP2.put("[返回]", R.mipmap.emoji_back);


        // Must be created before the puts that follow, or they would throw NullPointerException.
        EMOTION_CLASSIC_MAP3 = new LinkedHashMap<>();
        EMOTION_CLASSIC_MAP3.put("[啤酒]", R.mipmap.emoji_pijiu);
        EMOTION_CLASSIC_MAP3.put("[咖啡]", R.mipmap.emoji_kafei);
        EMOTION_CLASSIC_MAP3.put("[猪头]", R.mipmap.emoji_zhutou);
        EMOTION_CLASSIC_MAP3.put("[玫瑰]", R.mipmap.emoji_meigui);
        EMOTION_CLASSIC_MAP3.put("[凋谢]", R.mipmap.emoji_diaoxie);
        EMOTION_CLASSIC_MAP3.put("[嘴唇]", R.mipmap.emoji_zuichun);
        EMOTION_CLASSIC_MAP3.put("[爱心]", R.mipmap.emoji_aixin);
        EMOTION_CLASSIC_MAP3.put("[心碎]", R.mipmap.emoji_xinsui);
        EMOTION_CLASSIC_MAP3.put("[蛋糕]", R.mipmap.emoji_dangao);
        EMOTION_CLASSIC_MAP3.put("[炸弹]", R.mipmap.emoji_zhadan);
        EMOTION_CLASSIC_MAP3.put("[便便]", R.mipmap.emoji_bianbian);
        EMOTION_CLASSIC_MAP3.put("[月亮]", R.mipmap.emoji_yueliang);
        EMOTION_CLASSIC_MAP3.put("[太阳]", R.mipmap.emoji_taiyang);
        EMOTION_CLASSIC_MAP3.put("[拥抱]", R.mipmap.emoji_yongbao);

        EMOTION_CLASSIC_MAP3.put("[强]", R.mipmap.emoji_qiang);
        EMOTION_CLASSIC_MAP3.put("[弱]", R.mipmap.emoji_ruo);
        EMOTION_CLASSIC_MAP3.put("[握手]", R.mipmap.emoji_woshou);
        EMOTION_CLASSIC_MAP3.put("[胜利]", R.mipmap.emoji_shengli);
        EMOTION_CLASSIC_MAP3.put("[抱拳]", R.mipmap.emoji_baoquan);
        EMOTION_CLASSIC_MAP3.put("[勾引]", R.mipmap.emoji_gouyin);
        EMOTION_CLASSIC_MAP3.put("[拳头]", R.mipmap.emoji_quantou);
        // Keys are case-sensitive, so "[ok]" does not match this "[OK]" entry.
        EMOTION_CLASSIC_MAP3.put("[OK]", R.mipmap.emoji_ok);

        EMOTION_CLASSIC_MAP3.put("[跳跳]", R.mipmap.emoji_tiaotiao);
        EMOTION_CLASSIC_MAP3.put("[发抖]", R.mipmap.emoji_fadou);
        EMOTION_CLASSIC_MAP3.put("[怄火]", R.mipmap.emoji_ouhuo);
        EMOTION_CLASSIC_MAP3.put("[转圈]", R.mipmap.emoji_zhuanquan);

        // Third and final "[返回]" entry; like the others it is the last item in its table's
        // iteration order.
        EMOTION_CLASSIC_MAP3.put("[返回]", R.mipmap.emoji_back);

    }

    /**
     * Checks the first, then second, then third table, calling get twice on a hit and
     * auto-unboxing the Integer; the first non-null value wins. Example: "[西瓜]" misses the first
     * table and returns emoji_xigua from the second. An unknown name, or null (LinkedHashMap
     * accepts a null key and returns null for it), falls through all three and yields 0, so
     * callers must treat 0 as "not found".
     */
    public static int getValue(String str) {
        return EMOTION_CLASSIC_MAP1.get(str) != null ? EMOTION_CLASSIC_MAP1.get(str) : (EMOTION_CLASSIC_MAP2.get(str) != null ? EMOTION_CLASSIC_MAP2.get(str) : (EMOTION_CLASSIC_MAP3.get(str) != null ? EMOTION_CLASSIC_MAP3.get(str) : (0)));

    }
}
