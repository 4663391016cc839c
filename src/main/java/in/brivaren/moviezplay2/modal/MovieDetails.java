package in.brivaren.moviezplay2.modal;

import java.io.Serializable;

/**
 * One search result: name, age and size as the site shows them, and the site's link whose query
 * carries the magnet ("url=magnet:?...").
 */
public class MovieDetails implements Serializable {
    private String name;
    private String age;
    private String size;
    private String magnet;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMagnet() {
        return magnet;
    }

    public void setMagnet(String magnet) {
        this.magnet = magnet;
    }
}
