package at.selvarex.tuwien.content.tiss.lecture.description;

/**
 * A heading of the description; text stays null until set.
 */
public class h2 extends Element {

    private static final long serialVersionUID = -1476913650413274362L;

    public String text;

    public h2(){
        super("h2");
    }

}
