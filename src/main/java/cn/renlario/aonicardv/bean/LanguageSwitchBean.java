/*
 * Mutable list-row model for language switching: a display name, a language code and a selected
 * flag, reachable only through its getters and setters.
 */
package cn.renlario.aonicardv.bean;

//语言切换列表的实体类
public class LanguageSwitchBean {
    private String name;        // 显示的语言名称
    private String nameType;    // 语言代码，如 zh、en
    private boolean select;     // 是否为当前语言

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameType() {
        return nameType;
    }

    public void setNameType(String nameType) {
        this.nameType = nameType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
