/*
 * Kinds of media to extract, of which VIDEO is the only one.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.utils;

public enum MediaType {
    VIDEO
}
