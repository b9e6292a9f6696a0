// Stand-in for the basicgraph chart library (not served on the package registry): one slice of a
// PieGraph, with its title, value and colour.
package chong.weechien.com.basicgraph;

public class PieSlice {

    private String title = "";
    private float value;
    private int color = 0xFF33B5E5;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = (title == null) ? "" : title;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
