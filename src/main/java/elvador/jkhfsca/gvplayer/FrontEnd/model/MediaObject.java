/*
 * Fixed record of one video's media store id, file path and display name. It is Serializable so
 * that a list of them fits in a fragment's arguments Bundle.
 */
package elvador.jkhfsca.gvplayer.FrontEnd.model;

import java.io.Serializable;

public class MediaObject implements Serializable {
    private int id;
    private String path;
    private String name;

    public MediaObject(int id, String path, String name) {
        this.id = id;
        this.path = path;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
