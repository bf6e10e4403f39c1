package bg.alpha.trac.form;

import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.TRACUtil;

import java.util.Iterator;

/**
 * Root of form tree to access all forms and manage
 * Implement root as just another node
 */
public class RootNode extends Form {
    
    /**
     * Flags on displaying form prefix (e.g. + or =)
     * When true, prints form prefix when convenient
     */
    public boolean PREFIX = true;

    /**
     * Single constant for max size of a node form
     * Assume same for text/macro forms
     */
    final static private int MAX = 65536 - 1;
    
    /**
     * The only constructor
     */
    public RootNode() {
        // The root is itself a node form (type 2) with an empty name, so lookups and iteration can
        // treat it like any other node at location 0.
        super(2, "".getBytes());
        // Header slots 4 and 5 both start at the root's own length. The child iterator reads its
        // start point from the node's header, so an empty root has no children to visit.
        int len = getLength();
        addShort(4, len);
        addShort(5, len);
    }
    
    /**
     * Add given form at given node
     * @param form form to add
     * @param node path of the node to add the form at
     * @throws FormException if no more room
     */
    public void add(Form form, byte[] node) throws FormException {
        // A null form is ignored rather than rejected.
        if (form != null) {
            // The node path comes from the caller, while the name and type come from the form
            // itself.
            FormName path = new FormName(node, form.getName(), form.getType());
            add(0, form, path);
        }
    }
    
    /**
     * Creates and adds a macro form
     * @param name the macro name
     * @param text macro contents
     * @return the macro form
     * @throws FormException if no more room
     */
    public Form addMacroForm(byte[] name, byte[] text) throws FormException {
        return add(name, text, MACRO);
    }
    
    /**
     * Creates and adds a text form
     * @param name the text name
     * @param text the text contents
     * @return the text form
     * @throws FormException if no more room
     */
    public Form addTextForm(byte[] name, byte[] text) throws FormException {
        return add(name, text, TEXT);
    }
    
    /**
     * Create and add a node form
     * @param name the node name
     * @return the node form
     * @throws FormException if no more room
     */
    public Form addNodeForm(byte[] name) throws FormException {
        return add(name, ByteBuffer.EMPTY, NODE);
    }
    
    /**
     * Create and add a form at the root node
     * @param name the form name
     * @param text the text/macro contents (empty if node)
     * @param type must be one of text (1), macro (3), node (2)
     * @return the created form
     * @throws FormException if no more room
     */
    private Form add(byte[] name, byte[] text, int type) throws FormException {
        // The full dotted name is split here. The last part names the new form, and everything
        // before it is the path of nodes to walk down from the root.
        byte[] formName = FormUtil.getName(name);
        byte[] pathName = FormUtil.getPath(name);
        Form form;
        if (type == NODE)
            form = new Form.NodeForm(formName);
        else if (type == MACRO)
            form = new Form.MacroForm(formName, text);
        else 
            form = new Form.TextForm(formName, text);
        // Any existing form with the same name and node-ness at the target node is replaced, not
        // kept alongside.
        add(0, form, new FormName(pathName, formName, type));
        return form;
    }
    
    /**
     * Add a form at given loc of this form
     * @param loc location of parent in this form
     * @param form form to add
     * @param path path of form from this form
     * @throws FormException - no more room
     * @return change in length (excluding removal of duplicates in this root)
     */
    private int add(final int loc, final Form form, final FormName path) 
        throws FormException
    {
        // The size check uses the total length of the whole root, not the target node. MAX is
        // 65535, the largest value a 16-bit length slot can hold.
        if (form.getLength() + getLength() > MAX)
            throw new FormException("Няма повече място в главния възел");
        
        // form must be added further up in tree
        if (path.hasNode()) {
            // Each path segment must name an existing node child. If a segment is missing, the add
            // is abandoned without any change to the tree.
            int start = hasSubForm(loc, path.nextNode(), true);
            if (start == FormUtil.ERROR)
                return start;
            final byte[] before = contents;
            int adjust = add(start, form, path);
            // A missing deeper node leaves the contents as they were, while every add replaces
            // them, so a real change of -1 is not taken for ERROR.
            if (contents == before)
                return FormUtil.ERROR;
            // After the deeper call returns, every ancestor's length grows by the same amount on
            // the way back up. This keeps the enclosing total lengths consistent.
            setLength(loc, getLength(loc) + adjust);
            return adjust;
        }
        // form cannot be added
        else if (loc < 0 || loc > getLength())
            return FormUtil.ERROR;
        else {
            // remove name duplicate before adding form
            int oldLoc = hasSubForm(loc, form.getName(), form.isNode());
            int oldLen = 0;
            // A location of 0 is the root itself, so only a positive location counts as a real
            // duplicate to remove.
            if (oldLoc > 0)
                oldLen = delete(oldLoc);
            // location begin where form is added
            final int start = 2*(loc + getContentsLength(loc));
            // form to add
            final byte[] newForm = form.getBytes();
            final int newLen = newForm.length;
            // create byte array to receive merge of old/new arrays
            final byte[] tmp = new byte[newLen + contents.length];
            // copy in firm data before adding form
            System.arraycopy(contents, 0, tmp, 0, start);
            // copy in bytes of added form at given start loc
            System.arraycopy(newForm, 0, tmp, start, newLen);
            // copy in the rest of the firm data including eof
            System.arraycopy(contents, start,
                tmp, start + newLen, contents.length - start);
            // since original contents replace w/ new contents
            contents = tmp;
            // always update forms total and contents lengths
            int adjust = form.getLength() - oldLen;
            // The adjustment is new length minus removed duplicate length, so replacing a form of
            // equal size leaves the parent's length unchanged.
            setLength(loc, getLength(loc) + adjust);
            // The node's child pointer is reset to its first child, which sits right after the
            // contents.
            setPointer(loc, getContentsLength(loc));
            // give calling form change in length
            // this way forms total/contents lengths will adjust
            return adjust;
        }
    }
    
    /**
     * Change a forms <name> and move it if necessary
     * @param oldName of form to change
     * @param newName new form name
     * @return change in length of tree, ERROR if <name> does not exist
     */
    public int setName(byte[] oldName, byte[] newName)
        throws FormException
    {
        int loc = locate(oldName);
        if (loc == FormUtil.ERROR)
            return loc;

        // The old and new names must agree on being a node or not. A rename cannot turn a node
        // into a text or macro form, or the reverse.
        FormName name = new FormName(oldName);
        // node type does not match new name
        if (FormUtil.isNode(newName)) {
            if (!name.isNode())
                return FormUtil.ERROR;
        }
        // not a node type and new name is a node
        else if (name.isNode())
            return FormUtil.ERROR;

        return setName(0, newName, name);
    }

    /**
     * Recursively move to parent node of form whose name will be changed
     * Very similar to add(0, form, path)
     * @param loc the node to modify
     * @param name the new name (can contain a form path)
     * @param path - contains form to change
     * @throws FormException if no more room
     * @return change in length of map, 0 if received name is original name
     */
    private int setName(int loc, byte[] name, FormName path)
        throws FormException
    {
        // more nodes down in path
        if (path.hasNode()) {
            // As in add, each path segment must be an existing node child, and each ancestor
            // absorbs the length change on return.
            int start = hasSubForm(loc, path.nextNode(), true);
            if (start == FormUtil.ERROR)
                return start;
            int adjust = setName(start, name, path);
            setLength(loc, getLength(loc) + adjust);
            return adjust;
        }
        // found form
        // BEWARE do not change before calling add()
        else {
            // form to change is part of this path
            int start = hasSubForm(loc, path.getName(), path.isNode());
            if (start == FormUtil.ERROR)
                return start;

            // original form parts
            byte[] newName = new FormName(name).getName();
            // The type and contents are read before the delete below, because the delete shifts
            // every later location.
            byte[] contents = getContents(start);
            int type = getType(start);
            
            // create new form with new name
            Form newForm;
            // A node keeps its whole child area as contents, so its subtree moves with the renamed
            // node.
            if (type == NODE) {
                newForm = new Form.NodeForm(newName);
                ((Form.NodeForm)newForm).addContents(contents);
            }
            else if (type == TEXT)
                newForm = new Form.TextForm(newName, contents);
            else
                newForm = new Form.MacroForm(newName, contents);

            // delete original
            int oldLen = delete(start);
            // also moves this node's iteration pointer off the deleted form
            subtractLength(loc, oldLen);
            // add new form at this node; add also grows this node's length
            int newLen = add(loc, newForm, new FormName(ByteBuffer.EMPTY));
            // The caller receives the net size change, which is the new form length minus the old
            // one.
            return newLen - oldLen;
        }
    }
    
    /**
     * Delete form that matches received name
     * @param name
     * @return change in length (ERROR if name does not exist)
     */
    public int delete(byte[] name) {
        FormName formName = new FormName(name);
        return delete(0, formName);
    }
    
    /**
     * Delete form at given loc of this form
     * @param loc location of a form to delete
     * @return change in length (always includes deleted form)
     */
    private int delete(int loc) {
        int len = getLength(loc);
        int oldLen = getLength();
        // The new array is exactly the old array minus the deleted form, counted in units and
        // doubled to give bytes.
        final byte[] tmp = new byte[2*(oldLen - len)];
        // copy through beginning of form to delete
        System.arraycopy(contents, 0, tmp, 0, 2*loc);
        // copy through end of form to the rest of forms including eof
        System.arraycopy(contents, 2*(loc + len),
            tmp, 2*loc, 2 * (oldLen - loc - len));
        // The caller must fix the enclosing node lengths, since this method only removes the
        // bytes.
        contents = tmp;
        return len;
    }
    
    /**
     * Delete node/form name that matches received name
     * @param loc the node to delete in
     * @param name the name of the node
     * @return change in the length of the matching node, ERROR if name does not exist
     */
    private int delete(int loc, FormName name) {
        if (name.hasNode()) {
            int start = hasSubForm(loc, name.nextNode(), true);
            if (start == FormUtil.ERROR)
                return start;
            int len = delete(start, name);
            // Every node along the path shrinks by the deleted length as the recursion unwinds.
            subtractLength(loc, len);
            return len;
        }
        else {
            int end = hasSubForm(loc, name.getName(), name.isNode());
            if (end == FormUtil.ERROR)
                return end;
            int len = delete(end);
            subtractLength(loc, len);
            return len;
        }
    }
    
    /**
     * Delete only the contents from the form that matches received name
     * @param node name to explode
     * @return true if successful
     */
    public boolean explode(byte[] node) {
        FormName name = new FormName(node);
        if (explode(0, name) > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Delete only the contents from the form that matches received name
     * @param loc
     * @param name
     * @return change in length if successful
     */
    private int explode(int loc, FormName name) {
        if (name.hasNode()) {
            int start = hasSubForm(loc, name.nextNode(), true);
            // A result of 0 would be the root itself, so it counts as not found along with ERROR.
            if (start <= 0)
                return FormUtil.ERROR;
            int len = explode(start, name);
            subtractLength(loc, len);
            return len;
        }
        else {
            int end = hasSubForm(loc, name.getName(), name.isNode());
            // The root cannot be exploded, because a location of 0 is rejected here.
            if (end <= 0)
                return FormUtil.ERROR;
            // Only the contents region after the header and name is cut out. The form's header and
            // name remain in place.
            int len = getContentsLength(end);
            final byte[] tmp = new byte[contents.length - 2*len];
            System.arraycopy(contents, 0, tmp, 0, 2*end);
            System.arraycopy(contents, 2*(end + len),
                tmp, 2*end, tmp.length - 2*end);
            contents = tmp;
            // Only the parent's length is reduced here. The exploded form's own length slots are
            // not touched in this method.
            subtractLength(loc, len);
            return len;
        }
    }
    
    /**
     * Fill text with contents of form whose name matches received name
     * @param name the form name to recall
     * @param text the text to fill
     * @return ERROR if invalid name or no form exists for that name
     */
    public int recall(byte[] name, ByteBuffer text) {
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return loc;
        else
            text.add(getContents(loc));
        // The return value is the form type: 1 for text, 2 for node, 3 for macro.
        return getType(loc);
    }

    /**
     * Locate form that matches given name
     * @param name name to search
     * @return location of position or ERROR if not found
     */
    private int locate(byte[] name) {
        return locate(0, new FormName(name));
    }
    
    /**
     * Locate form that matches given name
     * @param start of node to search
     * @param name name to search
     * @return location of position or ERROR if not found
     */
    private int locate(int start, FormName name) {
        if (name.hasNode()) {
            int next = hasSubForm(start, name.nextNode(), true);
            if (next == FormUtil.ERROR)
                return next;
            return locate(next, name);
        }
        else {
            int next = hasSubForm(start, name.getName(), name.isNode());
            // An empty final name that matches no child resolves to the node reached by the path.
            // For the empty name, that is the root at 0.
            if (next != FormUtil.ERROR)
                return next;
            // return this node loc for 'special' name
            else if (name.getName().length == 0)
                return start;
            return FormUtil.ERROR;
        }
    }
    
    /**
     * Does loc have given name as an immediate sub form
     * @param start node to search
     * @param name name of the sub form
     * @param node sub form is a node type
     * @return pointer to matching form or ERROR
     */
    private int hasSubForm(int start, byte[] name, boolean node){
        SubForms sub = new SubForms(start);
        while (sub.hasNext()) {
            int loc = sub.nextPntr();
            if (foundForm(loc, name, node))
                return loc;
        }
        return FormUtil.ERROR;
    }
    
    /**
     * Compares hash values and names for match
     * @param pntr pointer in this to a child form
     * @param form name of the form to search
     * @param node received form is a node type
     * @return true if one kid in this form directly matches given name
     */
    private boolean foundForm(int pntr, byte[] form, boolean node) {
        // make sure node types match
        if (getType(pntr) == 2) {
            if (!node)
                return false;
        }
        else if (node)
            return false;
        
        // The cheap hash and length tests run first, and the byte-by-byte compare runs only when
        // both match.
        if (FormUtil.hash(form) == getHash(pntr)
            && (form.length == getNameLength(pntr)))
        {
            // The name starts 12 bytes past the form's start, just after its fixed header.
            int off = 2*pntr + 12;
            int i = 0;
            for ( ; i < form.length && form[i] == contents[off+i]; )
                i++;
            if (i == form.length)
                return true;
        }
        return false;
    }
    
    /**
     * Creates a copy of the form with the given name
     * @param name of form to create
     * @return new form or null if it does not exist
     */
    public Form getForm(byte[] name) {
        int loc = locate(name);
        // A location of 0, which is the root, returns null just like a missing name.
        if (loc > 0)
            return new Form(getBytes(loc));
        return null;
    }
    
    /**
     * Adds forms prefix, like a +(node) or =(macro)
     * @param name name to prepend prefix
     * @return byte with prefix or empty string if invalid name
     */
    public byte[] addPrefix(byte[] name) {
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return ByteBuffer.EMPTY;
        else {
            ByteBuffer tmp = new ByteBuffer();
            tmp.add(getPrefix(loc));
            tmp.add(name);
            // nodes drop the last byte of their name
            if (PREFIX && getType(loc) == NODE)
                tmp.popTop();
            return tmp.get();
        }
    }

    /**
     * Returns the prefix for the given form type
     * @param loc location of form whose prefix to get
     * @return empty for text, '+' for node, '=' for macro 
     */
    private byte[] getPrefix(int loc){
        ByteBuffer tmp = new ByteBuffer();
        int type = getType(loc);
        if (PREFIX && type != TEXT) {
            if (type == MACRO)
                tmp.add((byte)'=');
            else if (type == NODE)
                tmp.add((byte)'+');
        }
        return tmp.get();
    }
    
    /**
     * Does given name exist
     * @param name to check for
     * @return true if name exists
     */
    public boolean exists(byte[] name) {
        // The root's location is 0, so the empty name never counts as existing.
        return locate(name) > 0;
    }
    
    /**
     * Is given name a text file
     * @param name to check for
     * @return true if name is a text file
     */
    public boolean isText(byte[] name) {
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return false;
        else return getType(loc) == TEXT;
    }
    
    /**
     * Is given name a macro
     * @param name to check for
     * @return true if name is a macro
     */
    public boolean isMacro(byte[] name) {
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return false;
        else return getType(loc) == MACRO;
    }
    
    /**
     * Is given name a node
     * @param name to check for
     * @return true if name is a node
     */
    public boolean isNode(byte[] name) {
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return false;
        else return getType(loc) == NODE;
    }
    
    /**
     * What is the type of the form with the given name
     * @param name of form to check
     * @return ERROR if invalid name else type of of form
     */
    public int getType(byte[] name) {
        int loc = locate(name);
        if (loc > 0)
            return getType(loc);
        return FormUtil.ERROR;
    }
    
    /**
     * Sets the type of the given form
     * @param name form to change
     * @param type new type, a node type is an invalid change
     */
    public void setType(byte[] name, int type){
        // Changing a form to a node, or a node to a form, is refused, as is a missing name.
        int loc = locate(name);
        if (type != NODE && loc > 0 && !isNode(loc))
            setType(loc, type);
    }
    
    /**
     * Give the contents of the given form 
     * @param name of form to return contents
     * @return the contents, returns empty string on node or if name does not exist
     */
    public byte[] getContents(byte[] name) {
        int loc = locate(name);
        if (loc > 0 && getType(loc) != 2)
            return getContents(loc);
        else return ByteBuffer.EMPTY;
    }
    
    /**
     * Set the contents for a given form
     * @param name name of form to change
     * @param text text to replace contents of given form
     * @return true on success, false if invalid name or if form is a node
     * @throws FormException if no more room
     */
    public boolean setContents(byte[] name, byte[] text)
        throws FormException
    {
        int loc = locate(name);
        if (loc != FormUtil.ERROR && getType(loc) != 2) {
            // Shorter or equal text is written in place and only the contents length slot is
            // reduced. The rest of the form's allocation is not given back.
            if (text.length <= getContentsLength(loc)) {
                setContentsLength(loc, text.length);
                int start = 2*loc + getNameLength(loc) + 12;
                System.arraycopy(text, 0, contents, start, text.length);
            }
            // new contents will exceed original allocation
            else {
                Form form;
                if (getType(loc) == MACRO)
                    form = new Form.MacroForm(getName(loc), text);
                else
                    form = new Form.TextForm(getName(loc), text);
                // loc's contents is insufficent, so add new form at root
                // seems like much copy when you might just append +contents
                // when shorter contents can just be moved to front of buffer
                add(0, form, new FormName(name));
            }
            return true;
        }
        return false;
    }
    
    /**
     * Given node loc iterator through all sub forms
     * @param name of node to search
     * @return iterator over the node's children, null if name does not exist
     */
    public Iterator getSubForms(byte[] name) {
        // An empty name iterates over the root's own children.
        if (name.length == 0)
            return new SubForms(0);
        int loc = locate(name);
        if (loc == FormUtil.ERROR)
            return null;
        else
            return new SubForms(loc);
    }

    /**
     * Lists the forms below the given node
     * @param node name of node to list, empty for the base node
     * @return the listing, empty if node does not exist
     */
    public String toString(byte[] node) {
        String s = "";
        if (node.length == 0) {
            s = s + "\n<base node>";
            s = s + toString(0, 1);
        }
        else {
            int loc = locate(node);
            if (loc > 0)
                s = s + "\n<" + new String(node) + ">" + toString(loc, 1);
        }
        return s;
    }

    /**
     * Lists the sub forms of the node at loc, one per line
     * @param loc location of node to list
     * @param count indent depth
     * @return the listing
     */
    public String toString(int loc, int count) {
        String s = "";
        SubForms sub = new SubForms(loc);
        while (sub.hasNext()) {
            int next = sub.nextPntr();
            s = s + "\n";
            for (int i = 0; i < count; i++)
                s = s + "    ";
            s = s + new String(getPrefix(next));
            ByteBuffer name = new ByteBuffer(getName(next));
            int type = getType(next);
            // without prefixes nodes are shown with a trailing '.'
            if (!PREFIX && type == NODE)
                name.add((byte)'.');
            s = s + new String(name.get());
            // Nodes list their children one indent level deeper, recursively.
            if (type == NODE)
                s = s + toString(next, count + 1);
        }
        return s;
    }

    /**
     * Iterate through each sub form of this node
     */
    private class SubForms implements Iterator {
        int dist;
        final int len;
        final int node;
        int pntr;
        
        /**
         * Iteration starts at the node's stored pointer and stops after one pass. That pass covers
         * the node's length minus its contents length, in units.
         */
        private SubForms(int loc) {
            node = loc;
            dist = getContentsLength(node);
            len = getLength(node);
            pntr = getPointer(node);
        }
        
        public boolean hasNext() {
            if (dist < len)
                return true;
            return false;
        }
        
        public Object next() {
            int pntr = nextPntr();
            ByteBuffer name = new ByteBuffer(RootNode.this.getName(pntr));
            if (getType(pntr) == 2)
                name.add((byte)'.');
            return name.get();
        }
        
        public void remove() {}
        
        /**
         * Finds the next sub form
         * @return pointer to next sub form
         */
        private int nextPntr() {
            int ret = (node + pntr);
            int next = getLength(ret);
            // dist counts the units visited, and hasNext ends once it reaches the node's length.
            dist += next;
            // The node's header records where iteration currently stands.
            RootNode.this.setPointer(node, pntr);
            // wrap around to the first sub form after the last one
            if (pntr + next >= len)
                pntr = getContentsLength(node);
            else
                pntr += next;
            return ret;
        }
    }
    
    /**
     * Main utility to get a form's name and path from tree
     */
    public class FormName {
        private byte[] path;
        private byte[] name;
        private int pntr;
        // node by default is false
        private boolean node = false;
        
        /**
         * The node flag follows the form of the full name as judged by FormUtil.isNode.
         */
        public FormName(byte[] name) {
            pntr = 0;
            this.name = FormUtil.getName(name);
            path = FormUtil.getPath(name);
            if (FormUtil.isNode(name))
                node = true;
        }
        
        public FormName(byte[] path, byte[] name, int type) {
            pntr = 0;
            this.name = name;
            this.path = path;
            if (type == NODE)
                node = true;
        }
        
        public byte[] getName() {
            return name;
        }
        
        public byte[] getPath() {
            return path;
        }
        
        public byte[] nextNode() {
            // nextNode returns the path segment up to the next '.' and then steps past that dot.
            // For the path "ab.cd", the first call returns "ab" and pntr becomes 3. The second
            // call returns "cd" and pntr becomes 6, so hasNode is false afterwards.
            int len = pntr;
            while (len < path.length) {
                if (path[len++] == '.') {
                    len--;
                    break;
                }
            }
            byte[] tmp = TRACUtil.getBytes(path, pntr, (len - pntr));
            pntr = ++len;
            return tmp;
        }
        
        public boolean hasNode() {
            if (pntr < path.length)
                return true;
            return false;
        }
        
        public boolean isNode() {
            return node;
        }
    }
    
    /**
     * Simple test
     */
    public static void main(String[] args) {
        // A FormException ends the demo silently.
        try {
            RootNode root = new RootNode();
            byte[] empty = ByteBuffer.EMPTY;
            ByteBuffer text = new ByteBuffer();
            
            System.out.println("adding hartwel.");
            root.addNodeForm("hartwell.".getBytes());
            System.out.println(root.toString());
            
            System.out.println("adding hartwell.clara (june)");
            root.add("hartwell.clara".getBytes(), "june".getBytes(), TEXT);
            System.out.println(root.toString());
            
            System.out.println("adding hartwell.ned (otis)");
            root.add("hartwell.ned".getBytes(), "otis".getBytes(), TEXT);
            System.out.println(root.toString());
            
            System.out.println("recalling hartwell.clara");
            root.recall("hartwell.clara".getBytes(), text);
            System.out.println(text.toString());
            
            System.out.println("adding brenton.");
            root.add("brenton.".getBytes(), empty, NODE);
            
            System.out.println("adding brenton.ivy (carl)");
            root.add("brenton.ivy".getBytes(), "carl".getBytes(), TEXT);
            
            System.out.println("adding brenton.pets.");
            root.add("brenton.pets.".getBytes(), empty, NODE);
            
            System.out.println("adding pets.garbanzo (invalid node)");
            root.add("pets.garbanzo".getBytes(), "woof".getBytes(), TEXT);
            
            System.out.println("adding brenton.pets.josie (meow)");
            root.add("brenton.pets.josie".getBytes(), "meow".getBytes(), TEXT);
            
            System.out.println("deleting hartwell.ned");
            root.delete("hartwell.ned".getBytes());
            
            System.out.println("deleting brento.pets. (invalid node)");
            root.delete("brento.pets.".getBytes());
            
            System.out.println("deleting brenton.pets.");
            root.delete("brenton.pets.".getBytes());
            
            System.out.println("deleting cat (invalid node)");
            root.delete("cat".getBytes());
            
            System.out.println("deleting cat (invalid node)");
            root.delete("cat".getBytes());
            
            text = new ByteBuffer();
            System.out.println("recalling hartwell.ned");
            root.recall("hartwell.ned".getBytes(), text);
            System.out.println(text.toString());
            
            text = new ByteBuffer();
            System.out.println("recalling brenton.pets.josie");
            root.recall("brenton.pets.josie".getBytes(), text);
            System.out.println(text.toString());
            
            text = new ByteBuffer();
            System.out.println("recalling brenton.ivy");
            root.recall("brenton.ivy".getBytes(), text);
            System.out.println(text.toString());
            
            System.out.println("adding <null> (wow)");
            root.addTextForm("".getBytes(), "wow".getBytes());

            System.out.println("recalling <null>");
            text = new ByteBuffer();
            root.recall("".getBytes(), text);
            
            System.out.println("deleting <null>");
            root.delete("".getBytes());
            
            System.out.println("adding <null>.");
            root.addNodeForm(".".getBytes());
            
            System.out.println("deleting <null>");
            root.delete("".getBytes());
            
            System.out.println("adding <null>.tree (shrub)");
            root.addTextForm(".tree".getBytes(), "shrub".getBytes());
            
            System.out.println("recalling <null>.tree");
            text = new ByteBuffer();
            root.recall(".tree".getBytes(), text);
            System.out.println(text.toString());

            System.out.println("recalling <null>");
            text = new ByteBuffer();
            root.recall("".getBytes(), text);
            System.out.println(text.toString());
            
            
            System.out.println(root.toString());
            System.out.println(root.toString("hartwell.".getBytes()));
            System.out.println(root.toString("".getBytes()));
            
            
        } catch (FormException FE) {}
    }
}
