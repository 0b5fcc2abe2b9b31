/*
 * Holds only int constants and int arrays, with no methods and nothing that runs beyond building
 * the arrays. The scalar constants all lie between 0 and 126, many share a value under different
 * names, and they fall into short runs that climb by one from letter to letter. Every array lists
 * its values in strictly ascending order, with no value repeated inside one array. Where an array
 * mixes the two magnitudes present, the values near 16.8 million come before those near 2.13
 * billion.
 */
package app.res;

/**
 * Each int field has a literal initialiser, so it is a compile-time constant: its value is copied
 * into every class that reads it, and a changed value reaches a caller only once that caller is
 * recompiled. The arrays are read at run time instead. Because static final fixes only the
 * reference, an element written through any array field is seen by every other reader of that
 * field.
 */
public final class AttrIds {
    /**
     * attrA to attrD hold 2 to 5, while attrG to attrN start again at 0, so one number stands for
     * several names here (attrA and attrI are both 2) and a value alone does not tell which
     * constant it came from.
     */
    public static final int attrA = 2;

    /**
     * attrA0 is 0 and attrB0 is 1; the uppercase constants ending in 0 then jump, to 86 at attrC0
     * and 116 at attrD0.
     */
    public static final int attrA0 = 0;

    /**
     * From attrA1 to attrV1 the values rise by exactly one per letter, 1 to 22, with attrB1
     * holding 2 between them; attrX1, attrY1 and attrZ1 (1, 5 and 7) stand outside that run.
     */
    public static final int attrA1 = 1;

    /**
     * attrA3 to attrD3 hold 26 to 29, picking up where attrLowerZ3 stops at 25.
     */
    public static final int attrA3 = 26;

    public static final int attrB = 3;

    public static final int attrB0 = 1;

    public static final int attrB1 = 2;

    /**
     * attrB2 to attrF2 count 0 to 4; attrK2 starts again at 0, and attrK2 to attrZ2 then count 0
     * to 15 without a gap.
     */
    public static final int attrB2 = 0;

    public static final int attrB3 = 27;

    public static final int attrC = 4;

    public static final int attrC0 = 86;

    public static final int attrC1 = 3;

    public static final int attrC2 = 1;

    public static final int attrC3 = 28;

    public static final int attrD = 5;

    /**
     * attrD0 to attrN0 hold 116 to 126 with no gap, and 126 is the largest scalar value in this
     * class.
     */
    public static final int attrD0 = 116;

    public static final int attrD1 = 4;

    public static final int attrD2 = 2;

    public static final int attrD3 = 29;

    public static final int attrE0 = 117;

    public static final int attrE1 = 5;

    public static final int attrE2 = 3;

    public static final int attrF0 = 118;

    public static final int attrF1 = 6;

    public static final int attrF2 = 4;

    /**
     * attrF3 is 0 and attrG3 is 4; after them the uppercase constants ending in 3 run in short
     * groups that restart at 0, with attrI3 to attrK3 as 0 to 2 and attrM3 to attrO3 as 0 to 2.
     */
    public static final int attrF3 = 0;

    /**
     * attrG to attrN count 0 to 7, one per letter, overlapping the values that attrA to attrD
     * hold.
     */
    public static final int attrG = 0;

    public static final int attrG0 = 119;

    public static final int attrG1 = 7;

    public static final int attrG3 = 4;

    public static final int attrH = 1;

    public static final int attrH0 = 120;

    public static final int attrH1 = 8;

    public static final int attrI = 2;

    public static final int attrI0 = 121;

    public static final int attrI1 = 9;

    public static final int attrI3 = 0;

    public static final int attrJ = 3;

    public static final int attrJ0 = 122;

    public static final int attrJ1 = 10;

    public static final int attrJ3 = 1;

    public static final int attrK = 4;

    public static final int attrK0 = 123;

    public static final int attrK1 = 11;

    public static final int attrK2 = 0;

    public static final int attrK3 = 2;

    public static final int attrL = 5;

    public static final int attrL0 = 124;

    public static final int attrL1 = 12;

    public static final int attrL2 = 1;

    public static final int attrM = 6;

    public static final int attrM0 = 125;

    public static final int attrM1 = 13;

    public static final int attrM2 = 2;

    public static final int attrM3 = 0;

    public static final int attrN = 7;

    public static final int attrN0 = 126;

    public static final int attrN1 = 14;

    public static final int attrN2 = 3;

    public static final int attrN3 = 1;

    public static final int attrO1 = 15;

    public static final int attrO2 = 4;

    public static final int attrO3 = 2;

    /**
     * attrP0 is 0, the same value as attrA0 and attrS0.
     */
    public static final int attrP0 = 0;

    public static final int attrP1 = 16;

    public static final int attrP2 = 5;

    public static final int attrQ1 = 17;

    public static final int attrQ2 = 6;

    public static final int attrR1 = 18;

    public static final int attrR2 = 7;

    /**
     * attrS to attrU hold 1 to 3.
     */
    public static final int attrS = 1;

    /**
     * attrS0 to attrV0 count 0 to 3 rather than carrying on from attrN0's 126.
     */
    public static final int attrS0 = 0;

    public static final int attrS1 = 19;

    public static final int attrS2 = 8;

    public static final int attrT = 2;

    public static final int attrT0 = 1;

    public static final int attrT1 = 20;

    public static final int attrT2 = 9;

    public static final int attrU = 3;

    public static final int attrU0 = 2;

    public static final int attrU1 = 21;

    public static final int attrU2 = 10;

    public static final int attrV0 = 3;

    public static final int attrV1 = 22;

    public static final int attrV2 = 11;

    /**
     * attrW to attrZ count 0 to 3, the same four values that attrG to attrJ hold.
     */
    public static final int attrW = 0;

    public static final int attrW2 = 12;

    public static final int attrX = 1;

    /**
     * attrX1 repeats attrA1's value of 1, so it does not extend the run that ends with attrV1 at
     * 22.
     */
    public static final int attrX1 = 1;

    public static final int attrX2 = 13;

    public static final int attrY = 2;

    public static final int attrY1 = 5;

    public static final int attrY2 = 14;

    public static final int attrZ = 3;

    public static final int attrZ1 = 7;

    public static final int attrZ2 = 15;

    public static final int attrLowerA2 = 8;

    /**
     * attrLowerB to attrLowerE count 0 to 3. After that the lowercase single-letter constants
     * climb with gaps (attrLowerF 7, attrLowerG 9, attrLowerI 12) up to 28 at attrLowerS.
     */
    public static final int attrLowerB = 0;

    /**
     * attrLowerB0 to attrLowerH0 count 0 to 6 without a gap.
     */
    public static final int attrLowerB0 = 0;

    /**
     * attrLowerB3 is 0 and attrLowerC3 to attrLowerZ3 count 2 to 25, one per letter, so no
     * lowercase constant ending in 3 holds 1.
     */
    public static final int attrLowerB3 = 0;

    public static final int attrLowerC = 1;

    public static final int attrLowerC0 = 1;

    /**
     * attrLowerC2 is 0 and attrLowerD2 is 2; attrLowerG2 and attrLowerH2 then restart at 0 and 1.
     */
    public static final int attrLowerC2 = 0;

    public static final int attrLowerC3 = 2;

    public static final int attrLowerD = 2;

    public static final int attrLowerD0 = 2;

    public static final int attrLowerD2 = 2;

    public static final int attrLowerD3 = 3;

    public static final int attrLowerE = 3;

    public static final int attrLowerE0 = 3;

    /**
     * attrLowerE1 to attrLowerM1 count 0 to 8 with no gap.
     */
    public static final int attrLowerE1 = 0;

    public static final int attrLowerE3 = 4;

    public static final int attrLowerF = 7;

    public static final int attrLowerF0 = 4;

    public static final int attrLowerF1 = 1;

    public static final int attrLowerF3 = 5;

    public static final int attrLowerG = 9;

    public static final int attrLowerG0 = 5;

    public static final int attrLowerG1 = 2;

    public static final int attrLowerG2 = 0;

    public static final int attrLowerG3 = 6;

    public static final int attrLowerH = 10;

    public static final int attrLowerH0 = 6;

    public static final int attrLowerH1 = 3;

    public static final int attrLowerH2 = 1;

    public static final int attrLowerH3 = 7;

    public static final int attrLowerI = 12;

    public static final int attrLowerI1 = 4;

    public static final int attrLowerI3 = 8;

    public static final int attrLowerJ = 13;

    /**
     * attrLowerJ0 restarts at 1, and attrLowerJ0 to attrLowerW0 count 1 to 14; attrLowerX0 and
     * attrLowerY0 then jump to 17 and 18.
     */
    public static final int attrLowerJ0 = 1;

    public static final int attrLowerJ1 = 5;

    /**
     * attrLowerJ2 to attrLowerZ2 count 0 to 16 without a gap.
     */
    public static final int attrLowerJ2 = 0;

    public static final int attrLowerJ3 = 9;

    public static final int attrLowerK = 14;

    public static final int attrLowerK0 = 2;

    public static final int attrLowerK1 = 6;

    public static final int attrLowerK2 = 1;

    public static final int attrLowerK3 = 10;

    public static final int attrLowerL = 15;

    public static final int attrLowerL0 = 3;

    public static final int attrLowerL1 = 7;

    public static final int attrLowerL2 = 2;

    public static final int attrLowerL3 = 11;

    public static final int attrLowerM = 17;

    public static final int attrLowerM0 = 4;

    public static final int attrLowerM1 = 8;

    public static final int attrLowerM2 = 3;

    public static final int attrLowerM3 = 12;

    public static final int attrLowerN = 20;

    public static final int attrLowerN0 = 5;

    public static final int attrLowerN2 = 4;

    public static final int attrLowerN3 = 13;

    public static final int attrLowerO = 22;

    public static final int attrLowerO0 = 6;

    public static final int attrLowerO2 = 5;

    public static final int attrLowerO3 = 14;

    public static final int attrLowerP = 25;

    public static final int attrLowerP0 = 7;

    /**
     * attrLowerP1 and attrLowerQ1 restart at 0 and 1.
     */
    public static final int attrLowerP1 = 0;

    public static final int attrLowerP2 = 6;

    public static final int attrLowerP3 = 15;

    public static final int attrLowerQ = 26;

    public static final int attrLowerQ0 = 8;

    public static final int attrLowerQ1 = 1;

    public static final int attrLowerQ2 = 7;

    public static final int attrLowerQ3 = 16;

    public static final int attrLowerR = 27;

    public static final int attrLowerR0 = 9;

    public static final int attrLowerR2 = 8;

    public static final int attrLowerR3 = 17;

    public static final int attrLowerS = 28;

    public static final int attrLowerS0 = 10;

    /**
     * attrLowerS1 to attrLowerX1 count 0 to 5.
     */
    public static final int attrLowerS1 = 0;

    public static final int attrLowerS2 = 9;

    public static final int attrLowerS3 = 18;

    public static final int attrLowerT0 = 11;

    public static final int attrLowerT1 = 1;

    public static final int attrLowerT2 = 10;

    public static final int attrLowerT3 = 19;

    /**
     * attrLowerU, attrLowerW and attrLowerZ are each 0, so they share a value with attrLowerB.
     */
    public static final int attrLowerU = 0;

    public static final int attrLowerU0 = 12;

    public static final int attrLowerU1 = 2;

    public static final int attrLowerU2 = 11;

    public static final int attrLowerU3 = 20;

    public static final int attrLowerV0 = 13;

    public static final int attrLowerV1 = 3;

    public static final int attrLowerV2 = 12;

    public static final int attrLowerV3 = 21;

    public static final int attrLowerW = 0;

    public static final int attrLowerW0 = 14;

    public static final int attrLowerW1 = 4;

    public static final int attrLowerW2 = 13;

    public static final int attrLowerW3 = 22;

    public static final int attrLowerX0 = 17;

    public static final int attrLowerX1 = 5;

    public static final int attrLowerX2 = 14;

    public static final int attrLowerX3 = 23;

    public static final int attrLowerY0 = 18;

    public static final int attrLowerY2 = 15;

    public static final int attrLowerY3 = 24;

    public static final int attrLowerZ = 0;

    public static final int attrLowerZ1 = 0;

    public static final int attrLowerZ2 = 16;

    public static final int attrLowerZ3 = 25;

    /**
     * attrSetLowerA has 29 entries, indices 0 to 28. Inserting a value into any array below shifts
     * every later entry up one place, so anything that reads an entry by index then sees a
     * different value.
     */
    public static final int[] attrSetLowerA = new int[] {2130968628, 2130968629, 2130968630, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968761, 2130968766, 2130968767, 2130968786, 2130968830, 2130968835, 2130968840, 2130968841, 2130968905, 2130968917, 2130968965, 2130969059, 2130969073, 2130969097, 2130969101, 2130969102, 2130969399, 2130969402, 2130969480, 2130969490};

    /**
     * attrSetLowerT and attrSetLowerV each hold one value, so 0 is their only valid index.
     */
    public static final int[] attrSetLowerT = new int[] {16842931};

    public static final int[] attrSetLowerV = new int[] {16843071};

    /**
     * attrSetLowerX has length zero: any index into it throws ArrayIndexOutOfBoundsException, and
     * a loop over it runs no times.
     */
    public static final int[] attrSetLowerX = {};

    /**
     * attrSetLowerY shares five of its six values with attrSetLowerA (2130968628, 2130968629,
     * 2130968830, 2130969402 and 2130969490); only 2130968718 is absent from attrSetLowerA.
     */
    public static final int[] attrSetLowerY = new int[] {2130968628, 2130968629, 2130968718, 2130968830, 2130969402, 2130969490};

    public static final int[] attrSetE = new int[] {2130968792, 2130968918};

    public static final int[] attrSetF = new int[] {16842994, 2130968664, 2130968665, 2130969047, 2130969048, 2130969070, 2130969136, 2130969137};

    /**
     * attrSetO and attrSetG2 hold the same six values in the same order but come from separate
     * array expressions. They are therefore distinct objects, and a write to one leaves the other
     * unchanged.
     */
    public static final int[] attrSetO = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    /**
     * 16843161 appears in attrSetP, attrSetQ and attrSetH2, where it is the only entry.
     */
    public static final int[] attrSetP = new int[] {16842960, 16843161};

    public static final int[] attrSetQ = new int[] {16843161, 16843849, 16843850, 16843851};

    public static final int[] attrSetR = new int[] {16843033, 2130969386, 2130969478, 2130969479};

    public static final int[] attrSetV = new int[] {16843074, 2130969475, 2130969476, 2130969477};

    public static final int[] attrSetLowerA0 = new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

    /**
     * attrSetLowerI0 and attrSetJ2 both contain 2130968815, 2130968824, 2130969442 and 2130969468,
     * and attrSetLowerI0 starts with 16842804 as attrSetLowerA0 does.
     */
    public static final int[] attrSetLowerI0 = new int[] {16842804, 2130968623, 2130968624, 2130968625, 2130968626, 2130968627, 2130968771, 2130968772, 2130968773, 2130968774, 2130968776, 2130968777, 2130968778, 2130968779, 2130968812, 2130968815, 2130968824, 2130968973, 2130969041, 2130969442, 2130969468};

    /**
     * attrSetLowerZ0 is the longest array here, with 127 entries at indices 0 to 126. After its
     * first two values it holds only values near 2.13 billion, many in unbroken runs such as
     * 2130968576 to 2130968588.
     */
    public static final int[] attrSetLowerZ0 = new int[] {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968622, 2130968643, 2130968657, 2130968658, 2130968659, 2130968660, 2130968661, 2130968667, 2130968668, 2130968686, 2130968691, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968735, 2130968754, 2130968763, 2130968764, 2130968765, 2130968768, 2130968770, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968840, 2130968916, 2130969043, 2130969044, 2130969045, 2130969046, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969088, 2130969089, 2130969090, 2130969096, 2130969098, 2130969106, 2130969107, 2130969108, 2130969109, 2130969127, 2130969128, 2130969129, 2130969130, 2130969383, 2130969384, 2130969414, 2130969453, 2130969454, 2130969455, 2130969456, 2130969458, 2130969459, 2130969460, 2130969461, 2130969464, 2130969465, 2130969492, 2130969493, 2130969494, 2130969495, 2130969511, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969523};

    public static final int[] attrSetO0 = new int[] {2130968616};

    public static final int[] attrSetQ0 = new int[] {16843173, 16843551, 2130968617};

    public static final int[] attrSetR0 = new int[] {16843015, 2130968662, 2130968669, 2130968670};

    public static final int[] attrSetW0 = new int[] {2130968620, 2130968621, 2130968633, 2130968723, 2130968775, 2130968827, 2130969382, 2130969471};

    /**
     * attrSetX0 holds seven consecutive values, 2130968816 to 2130968822, with no gap.
     */
    public static final int[] attrSetX0 = new int[] {2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822};

    public static final int[] attrSetY0 = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130968814, 2130968823, 2130968824, 2130968825, 2130969500};

    public static final int[] attrSetZ0 = new int[] {16842755, 16842960, 16842961};

    /**
     * attrSetLowerA1 is attrSetZ0 without its middle value 16842960.
     */
    public static final int[] attrSetLowerA1 = new int[] {16842755, 16842961};

    public static final int[] attrSetLowerB1 = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static final int[] attrSetLowerC1 = new int[] {16843173, 16844052};

    public static final int[] attrSetLowerD1 = new int[] {16842927, 16842948, 16843046, 16843047, 16843048, 2130968767, 2130968769, 2130969068, 2130969133};

    public static final int[] attrSetLowerN1 = new int[] {16842931, 16842996, 16842997, 16843137};

    public static final int[] attrSetLowerO1 = new int[] {16843436, 16843437};

    public static final int[] attrSetLowerR1 = new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

    /**
     * attrSetLowerY1 has 23 entries: 13 near 16.8 million followed by 10 near 2.13 billion.
     */
    public static final int[] attrSetLowerY1 = new int[] {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968610, 2130968618, 2130968741, 2130968911, 2130968912, 2130969082, 2130969132, 2130969496};

    public static final int[] attrSetW1 = new int[] {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969099, 2130969397};

    public static final int[] attrSetLowerB2 = new int[] {16843126, 16843465, 2130969083};

    public static final int[] attrSetLowerE2 = new int[] {2130969388};

    public static final int[] attrSetLowerF2 = new int[] {2130969084, 2130969087};

    public static final int[] attrSetLowerI2 = new int[] {16842970, 16843039, 16843296, 16843364, 2130968711, 2130968737, 2130968762, 2130968828, 2130968913, 2130968978, 2130969103, 2130969104, 2130969125, 2130969126, 2130969398, 2130969403, 2130969513};

    public static final int[] attrSetA2 = new int[] {16842930, 16843126, 16843131, 16843362, 2130969097};

    public static final int[] attrSetG2 = new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

    public static final int[] attrSetH2 = new int[] {16843161};

    public static final int[] attrSetI2 = new int[] {16843044, 16843045, 16843074, 2130969135, 2130969385, 2130969412, 2130969413, 2130969415, 2130969472, 2130969473, 2130969474, 2130969497, 2130969498, 2130969499};

    public static final int[] attrSetJ2 = new int[] {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968815, 2130968824, 2130969442, 2130969468};

    /**
     * attrSetLowerA3 holds 30 entries, indices 0 to 29, and shares the run 2130968742 to
     * 2130968747 with attrSetLowerA.
     */
    public static final int[] attrSetLowerA3 = new int[] {16842927, 16843072, 2130968663, 2130968719, 2130968720, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130969059, 2130969060, 2130969065, 2130969069, 2130969071, 2130969072, 2130969097, 2130969399, 2130969400, 2130969401, 2130969480, 2130969482, 2130969483, 2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489};

    public static final int[] attrSetE3 = new int[] {16842752, 16842970, 2130969085, 2130969086, 2130969470};

    public static final int[] attrSetH3 = new int[] {16842964, 2130968631, 2130968632};

    public static final int[] attrSetL3 = new int[] {16842960, 16842994, 16842995};
}
