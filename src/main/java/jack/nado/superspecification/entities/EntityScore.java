/*
 * A bean for one points record, holding its time, short description, term name, title and signed
 * points text behind lowercase-named accessors.
 */
package jack.nado.superspecification.entities;

/**
 * 用于积分实体类
 */

public class EntityScore {

    /**
     * integral and nicename are stored, but this class gives them no getter or setter.
     */
    private int integral;
    private String createtime;
    private String shortdesc;
    private String term_name;
    private String title;
    /**
     * The signed points value is kept as display text, separate from the int integral.
     */
    private String symbol_integral;
    private String nicename;

    public EntityScore() {
        super();
    }

    public String getshortdesc() {
        return shortdesc;
    }

    public void setshortdesc(String shortdesc) {
        this.shortdesc = shortdesc;
    }

    public String getterm_name() {
        return term_name;
    }

    public void setterm_name(String term_name) {
        this.term_name = term_name;
    }

    public String gettitle() {
        return title;
    }

    public void settitle(String title) {
        this.title = title;
    }

    public String getsymbol_integral() {return symbol_integral;}

    public void setsymbol_integral(String symbol_integral) {this.symbol_integral = symbol_integral;}

    public String getcreatetime() {
        return createtime;
    }

    public void setcreatetime(String createtime) {
        this.createtime = createtime;
    }

}
