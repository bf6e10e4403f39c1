package bg.alpha.trac.primitive.memory;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.RootNode;

/**
<pre>
 NAME
      MA - memory allocate
 SIDE EFFECTS
      forms, forms count
 DESCRIPTION
      MA flushes the form buffer, leaving a buffer with no forms.
      The null expression is returned to the environment.
</pre>
*/
public class MA {
    public static void action(BGAlphaTRAC trac) {
        // Replacing the root node discards every form at once; nothing is saved first.
        trac.formBuffer = new RootNode();
    }
}
