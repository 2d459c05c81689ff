// Stand-in for the host platform's mobile form plug-in: the view it serves.
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractMobFormPlugin implements IFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
