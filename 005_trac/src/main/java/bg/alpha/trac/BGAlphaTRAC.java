package bg.alpha.trac;

import bg.alpha.trac.form.RootNode;
import bg.alpha.trac.gui.IOHandler;
import bg.alpha.trac.util.ByteBuffer;
import bg.alpha.trac.util.Channel;
import bg.alpha.trac.util.FIFOByteBuffer;
import bg.alpha.trac.util.Primitive;
import bg.alpha.trac.util.PrimitiveBuffer;
import bg.alpha.trac.util.TRACUtil;

/**
 * The TRAC processor. Text is scanned from the active buffer: ":(" begins an active primitive,
 * "::(" a neutral one, parentheses protect, commas separate arguments and ")" ends the primitive,
 * which the Interpreter then calls. The value of an active primitive is rescanned, that of a
 * neutral one joins the neutral buffer. Start: BGAlphaTRAC [console]
 */
public class BGAlphaTRAC {

    // One input/output device serves every processor, partitions included.
    public static IOHandler ioHandler;

    public RootNode formBuffer;
    // Filled by the window's key listener while the input device polls it; ByteBuffer's
    // synchronized empty, add and pop order the two threads.
    public ByteBuffer inputBuffer;
    public FIFOByteBuffer activeBuffer;
    public PrimitiveBuffer neutralBuffer;

    public boolean ECHO = true;
    public byte DUMP = 0x18; // Ctrl-X discards the input typed so far
    public byte META = '\''; // ends typed input

    private static final byte ACTIVE = 1;
    private static final byte NEUTRAL = 0;

    private Interpreter interpreter;
    private Primitive activePrimitive;
    // Active or neutral, one byte for each primitive open in the neutral buffer
    private ByteBuffer modes = new ByteBuffer();
    // No primitive of this version opens a channel, so every one is still free (null).
    private Channel[] channels = new Channel[TRACUtil.MAXCHANNELS];

    public BGAlphaTRAC() {
        formBuffer = new RootNode();
        inputBuffer = new ByteBuffer();
        activeBuffer = new FIFOByteBuffer();
        neutralBuffer = new PrimitiveBuffer();
        interpreter = new Interpreter(this);
    }

    public Primitive getActivePrimitive() {
        return activePrimitive;
    }

    /**
     * The bytes are rescanned before the rest of the active buffer.
     */
    public void addToActiveBuffer(byte[] b) {
        activeBuffer.add(b);
    }

    public void addToNeutralBuffer(byte[] b) {
        neutralBuffer.add(b);
    }

    /**
     * A Z-return replaces the value of the active primitive, which is rescanned whatever the
     * mode of the call.
     */
    public void zReturn(byte[] z) {
        // The old value is dropped; iSet marks it for rescanning even after a neutral call.
        activePrimitive.clearValue();
        activePrimitive.addValue(z);
        activePrimitive.iSet();
    }

    /**
     * Channels '1' to '8'; null where no file is open.
     */
    public Channel getChannel(byte ch) {
        // Bytes outside the channel range give null, never an array index error.
        if (ch < '1' || ch >= '1' + TRACUtil.MAXCHANNELS) return null;
        return channels[ch - '1'];
    }

    private byte next(int idx) {
        // Past the end gives 0, which matches neither "(" nor ":", so a trailing ":" stays text.
        return activeBuffer.size() > idx ? activeBuffer.get(idx) : 0;
    }

    /**
     * Scans the active buffer until it is empty, starting with an empty neutral buffer as
     * TRAC's idling cycle does. pc counts the bytes scanned; the new count is returned.
     */
    public int parser(int pc) {
        // A primitive left open by a previous scan is dropped with the rest of the neutral buffer.
        neutralBuffer.clear();
        modes = new ByteBuffer();
        while (!activeBuffer.empty()) {
            byte b = activeBuffer.pop();
            pc++;
            if (b == '(') {
                // protected: copied without the outer parentheses
                for (int depth = 1; !activeBuffer.empty(); pc++) {
                    byte c = activeBuffer.pop();
                    if (c == '(') depth++;
                    else if (c == ')' && --depth == 0) break;
                    neutralBuffer.add(c);
                }
            } else if (b == ':' && next(0) == '(') {
                activeBuffer.pop();
                neutralBuffer.newPrimitive();
                modes.add(ACTIVE);
            } else if (b == ':' && next(0) == ':' && next(1) == '(') {
                activeBuffer.pop();
                activeBuffer.pop();
                neutralBuffer.newPrimitive();
                modes.add(NEUTRAL);
            } else if (b == ',') {
                neutralBuffer.newArg();
            } else if (b == ')') {
                // A ")" with no open primitive is dropped.
                if (!neutralBuffer.empty()) {
                    activePrimitive = neutralBuffer.pop();
                    // Pops the mode pushed when this primitive opened; only an active one is
                    // marked for rescanning.
                    if (modes.popTop() == ACTIVE) activePrimitive.iSet();
                    // The channel is found before the primitive runs.
                    TRACUtil.findChannel(this);
                    interpreter.interpret();
                }
            } else if (b != '\n' && b != '\r' && b != '\t') {
                neutralBuffer.add(b);
            }
        }
        return pc;
    }

    public static void main(String[] args) {
        BGAlphaTRAC trac = new BGAlphaTRAC();
        // The window is used unless the first argument is "console".
        ioHandler = new IOHandler(trac, !(args.length > 0 && args[0].equals("console")));
        // Never returns: each cycle starts again from the idling script.
        while (true) {
            trac.activeBuffer.add(TRACUtil.idlingScript);
            trac.parser(0);
        }
    }
}
