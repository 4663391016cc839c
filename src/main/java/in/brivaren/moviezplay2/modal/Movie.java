package in.brivaren.moviezplay2.modal;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of search results; the adapters read its details list directly.
 */
public class Movie implements Serializable {
    private String name;
    public ArrayList<MovieDetails> details;

    public void setName(String name) {
        this.name = name;
    }

    public void setDetails(ArrayList<MovieDetails> details) {
        this.details = details;
    }
}
