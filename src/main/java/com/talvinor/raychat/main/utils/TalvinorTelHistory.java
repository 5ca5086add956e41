/*
 * Fills the search fields of a PhoneDetail from its name and returns the same object, changed in
 * place. A null name becomes a fixed placeholder label. The name then gets a keypad-digit string
 * for each character's pinyin initial, its full pinyin, and the keypad digits of that full pinyin.
 * setPhoneDetail needs the one-argument constructor, because the no-argument one leaves
 * phoneDetail null. gepinyin applies the full-pinyin-to-digits step to any name.
 */
package com.talvinor.raychat.main.utils;

import com.talvinor.raychat.domain.PhoneDetail;
import com.talvinor.raychat.utils.ToPinYin;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TalvinorTelHistory {
    PhoneDetail phoneDetail;

    public TalvinorTelHistory(PhoneDetail phoneDetail) {
        this.phoneDetail = phoneDetail;
    }

    public TalvinorTelHistory() {
    }

    public PhoneDetail setPhoneDetail(){
        // Replacing null first means the "" + name below never produces the text "null".
        if(phoneDetail.getName() == null)
            phoneDetail.setName("未知电话");
        //formatted Number 处理
        phoneDetail.setFormattedNumber(getNameNum(""+phoneDetail.getName()));

        //name的拼音
        try {
            // If conversion throws, pinyin keeps its previous value, and that value feeds the
            // full-digit field below.
            phoneDetail.setPinyin(ToPinYin.getPinYin(""+phoneDetail.getName()));
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination)
        {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }

        //name 拼音九宫格序列
        phoneDetail.setFormattedQuanNumber(getNameQuanNum(phoneDetail.getPinyin()));

        return phoneDetail;
    }

    public String gepinyin(String name){
        String outputname="";
        try {
            // Returns "" when conversion throws.
            outputname = getNameQuanNum(ToPinYin.getPinYin(name));
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination)
        {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }
        return outputname;
    }

    /**返回姓名中每个字拼音首字母对应的九宫格数字
     *  @param name
     * @return
     */
    private String getNameNum(String name){
        String result = "";
        char[] initials = null;
        try {
            if (name != null && name.length() != 0){
                int length =name.length();
                initials = new char[length];
                for(int i =0;i<length;i++){
                    String temp = name.substring(i);
                    initials[i] = getOneNumFromAlpha(ToPinYin.getPinYin(temp).toLowerCase().charAt(0));
                }
                result = new String(initials);
            }
        }catch (BadHanyuPinyinOutputFormatCombination e){
            e.printStackTrace();
        }

        return result;
    }

    //获取拼音九宫格
    public String getNameQuanNum(String PinYinname){
        String result = "";
        char[] quan = null;
        if (PinYinname == null || PinYinname.length() == 0) {
            return result;
        }else{
            int length =PinYinname.length();
            quan = new char[length];
            for(int i =0;i<length;i++){
                String temp = PinYinname.substring(i);
                quan[i] = getOneNumFromAlpha(temp.toLowerCase().charAt(0));
            }
            result = new String(quan);
            return result;
        }
    }

    /**
     *
     * 功能：字母转换为九宫格数字
     * **/
    private char getOneNumFromAlpha(char firstAlpha){
        // Standard phone keypad letter groups: abc=2, def=3, ghi=4, jkl=5, mno=6, pqrs=7, tuv=8,
        // wxyz=9. Callers lowercase first, since only lowercase letters match.
        switch (firstAlpha){
            case 'a':
            case 'b':
            case 'c':
                return '2';
            case 'd':
            case 'e':
            case 'f':
                return '3';
            case 'g':
            case 'h':
            case 'i':
                return '4';
            case 'j':
            case 'k':
            case 'l':
                return '5';
            case 'm':
            case 'n':
            case 'o':
                return '6';
            case 'p':
            case 'q':
            case 'r':
            case 's':
                return '7';
            case 't':
            case 'u':
            case 'v':
                return '8';
            case 'w':
            case 'x':
            case 'y':
            case 'z':
                return '9';
        }
        // Anything that is not a lowercase letter (digits, spaces, punctuation) maps to '0', e.g.
        // "a1" gives "20".
        return '0';
    }
}
