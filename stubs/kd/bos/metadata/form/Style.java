// Stand-in for the host platform's control style; a control made at run time is given one, and the stand-in keeps no settings.
package kd.bos.metadata.form;

import java.io.Serializable;

public class Style implements Serializable {
    private static final long serialVersionUID = 1L;
}
