// Stand-in for the basicgraph chart library (not served on the package registry): one bar of a
// BarGraph, with its label, value and colour.
package chong.weechien.com.basicgraph;

public class Bar {

    private String name = "";
    private float value;
    private int color = 0xFF33B5E5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = (name == null) ? "" : name;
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
