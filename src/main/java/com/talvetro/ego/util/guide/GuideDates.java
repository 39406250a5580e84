/*
 * Holds guide data as public static fields that any class can read or change. It has fixed,
 * index-aligned arrays of drawables, names, descriptions and archive names for nine destinations.
 * It also has maps and a list that start empty here and stay that way until other code writes to
 * them. No field is synchronized, so all access shares one unguarded copy.
 */
package com.talvetro.ego.util.guide;

import com.talvetro.ego.view.R;
import com.talvetro.ego.view.guide.GuideActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideDates {
    public static int postions = 0;
    /**
     * Base request address. It ends with an empty strategyId parameter, so a full request needs a
     * strategy id appended.
     */
    public static String getURl = "http://mobile.guideservice.example/searchXml.do?xmlType=8&strategyId=";
    public static boolean isloading = false;
    /**
     * images1, images2 and images3 split the nine drawables of images into three groups of three,
     * keeping their order; for example, images2[0] is images[3] and images3[2] is images[8].
     */
    public static int[] images1 = {R.drawable.beijin, R.drawable.guilin, R.drawable.sanya};

    public static int[] images2 = {R.drawable.lijiang, R.drawable.jiuzhaigou, R.drawable.huangshan};

    public static int[] images3 = {R.drawable.zhangjiajie, R.drawable.xian, R.drawable.suzho};

    /**
     * images, strs, texts and zipfile are parallel arrays of nine entries, and index i names the
     * same destination in each. Reordering, adding or removing an entry must be done in all four,
     * or lookups by index pair the wrong picture, name, text or archive.
     */
    public static int[] images = {R.drawable.beijin, R.drawable.guilin, R.drawable.sanya, R.drawable.lijiang,
            R.drawable.jiuzhaigou, R.drawable.huangshan, R.drawable.zhangjiajie, R.drawable.xian,
            R.drawable.suzho};

    public static String[] strs = {"北京", "桂林", "三亚", "丽江", "九寨沟", "黄山", "张家界", "西安",
            "苏州"};

    public static String[] texts = {
            "    这座历史悠久的城市有着三千余年的建城史和八百五十余年的建都史，汇聚了元、明、清三朝以来的中华文化精粹，拥有众多名胜古迹和人文景观，是世界上拥有世界文化遗产最多的城市。闻名遐迩的八达岭长城、饱经沧桑的故宫、庄严肃穆的天坛、风光秀丽的颐和园、历经劫难的圆明园等众多古迹已经深深地印入了人们的脑海，成为了北京的代言。",
            "    桂林素来享有“山水甲天下”的美誉，是中国乃至世界重要的旅游城市，荣膺国务院确定的国家重点风景游览城市和历史文化名城两项桂冠，是名扬四海的国际旅游明珠。",
            "    三亚，地处北纬18℃，位于中国海南岛最南端，是地球上迷人的风景地带。久负盛名的阳光与大海，缤纷神秘的海底世界，雄浑的108米海上观音，清新自然的生态环境、浓郁的热带风情.一个向世界出口阳光与空气的地方，一个世界上最有希望的旅游目的地。碧海蓝天、椰风醉人；明星荟萃、佳丽如云，三亚风采曼妙。美丽三亚，浪漫天涯，永远的热带度假天堂。",
            "    丽江市，位于云南省西北部云贵高原与青藏高原的连接部位。在这片神奇高原上孕育着神奇的自然风光以及原始的民族风情。丽江古城、虎跳峡、玉龙雪山、泸沽湖、东巴文化、摩梭走婚习俗等等魅力符号，无不令世人对丽江心神向往。穿梭于高原胜景，行走在世外水乡，到处都是如画风景，让人不忍离去。",
            "    九寨沟位于四川省阿坝藏族羌族自治州九寨沟县境内，是白水沟上游白河的支沟，因沟内的九个藏族村寨而得名。九寨沟海拔在2千米以上，沟内散落的一百零八个湖泊与俊逸的飞瀑、缤纷的彩林、巍峨的雪峰、古朴的民风一起成就了九寨 “人间天堂”、“童话世界”的美誉。",
            "    黄山市原名徽州，位于新安江上游，古称新安，宋徽宗宣和三年（公元1121年），改歙州为徽州，从此历宋元明清四代，统一府六县（歙县、黟县、休宁、婺源、绩溪、祁门），辖境为今黄山市、绩溪县及江西婺源县，行政版图相对稳定。徽州是徽商的发祥地，明清时期徽商称雄中国商界500多年，有“无徽不成镇”、“徽商遍天下”之说。徽文化已成为中国三大地域文化之一。1987年，国务院批准改徽州地区为黄山市。境内有国家重点风景名胜区—黄山风景区、四大道教名山之一—齐云山、“流动的清明上河图”—屯溪老街等著名景点。",
            "    张家界位于湖南省西北部，地处澧水中上游，武陵山脉的腹地，属中亚热带山原型季风湿润气候，雨量丰沛，阳光充足，无霜期长，严寒期短，年平均气温16℃左右。夏季8月极端气温在37℃左右 ，冬季最冷月平均气温为4.3 ℃。境内拥有武陵源风景名胜区、九天洞、猛洞河、天门山，五雷山，普光禅寺、贺龙故居等诸多景点，是国内最重要的旅游城市之一。",
            "    西安，古称“长安”、“京兆”。是举世闻名的世界四大古都之一，是中国历史上建都时间最多、建都朝代最多、影响力最大的都城，是中华民族的摇篮、中华文明的发祥地、中华文化的代表，有着“天然历史博物馆”的美誉。",
            "    苏州，古称吴、吴都、吴中、东吴、吴门，现简称苏。苏州自有文字记载以来的历史已有4000多年，公元前514年建城，是中国首批24个历史文化名城之一，中国重点风景旅游城市，也是4个中国重点环境保护城市之一、长江三角洲重要的中心城市之一。隋开皇九年（公元589年）始定名为苏州，以城西南的姑苏山得名，沿称至今。"};

    public static String[] zipfile = {"beijin", "guilin", "sanya", "lijiang", "jiuzhaigou", "huangshan",
            "zhangjiajie", "xian", "suzho"};

    /**
     * Starts empty. Like the maps below it, it maps an integer key to a string and is one shared
     * instance for every user of this class.
     */
    public static HashMap<Integer, String> guidennames = new HashMap<Integer, String>();

    public static HashMap<Integer, String> contents = new HashMap<Integer, String>();

    public static HashMap<Integer, String> times = new HashMap<Integer, String>();

    public static HashMap<Integer, String> url = new HashMap<Integer, String>();

    public static HashMap<Integer, String> downloads = new HashMap<Integer, String>();

    public static HashMap<Integer, String> downloadsizes = new HashMap<Integer, String>();

    public static HashMap<Integer, String> zipfile1 = new HashMap<Integer, String>();

    public static HashMap<Integer, String> strategyIds = new HashMap<Integer, String>();

    public static boolean isGuide = false;

    /**
     * Shared static list of activity instances. Being static, it keeps every added GuideActivity
     * reachable until it is removed from the list.
     */
    public static List<GuideActivity> guides = new ArrayList<GuideActivity>();


}
