// Stand-in for the host platform's ways of showing a form.
package kd.bos.form;

public enum ShowType {
    Modal,
    InContainer,
    MainNewTabPage
}
