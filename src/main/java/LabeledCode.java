/**
 * Holds a display string and an integer code, both set by the constructor.
 */
final class LabeledCode
{
    String text;
    int code;
    
    LabeledCode(final String text, final int code) {
        this.text = text;
        this.code = code;
    }
}
