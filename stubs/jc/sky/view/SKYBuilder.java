// Stand-in for the SKY framework's jc.sky.view.SKYBuilder (not served by any registry): what a SKY
// screen is built from (its content layout).
package jc.sky.view;

public class SKYBuilder {
    int layoutId;

    public SKYBuilder layoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }
}
