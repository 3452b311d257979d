/*
 * Static helpers that read a three-level attraction tree and select nodes by parent id. The levels
 * are top nodes with a null parent, their childs, and the childs of those. logAttractionsTree
 * chains the helpers: it takes the top nodes, then their children matching each top id, then those
 * children's children. It logs each country, city and place path.
 */
package com.solnonix.selfie.tools;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.utils.LogUtils;

import java.util.ArrayList;

public class AttractionUtils {
    private static final String LOG_TAG = LogUtils.makeLogTag(AttractionUtils.class);

    /**
     * Keeps items whose parent is null, in input order; an empty list gives an empty result.
     */
    public static ArrayList<Attraction> getParentAttractions(ArrayList<Attraction> list) {
        ArrayList<Attraction> parentList = new ArrayList<Attraction>();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).parent == null)
                parentList.add(list.get(i));
        return parentList;
    }

    /**
     * Searches only the direct childs of each item, not the items themselves. Every item needs a
     * non-null childs list, and every child needs a non-null parent.
     */
    public static ArrayList<Attraction> getCityAttractions(ArrayList<Attraction> list, String parentId) {
        ArrayList<Attraction> cityAttractionsList = new ArrayList<Attraction>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).childs.size(); j++) {
                if (list.get(i).childs.get(j).parent.equals(parentId))
                    cityAttractionsList.add(list.get(i).childs.get(j));
            }
        }
        return cityAttractionsList;
    }

    /**
     * Makes the same selection as getCityAttractions and is used for the next level down.
     */
    public static ArrayList<Attraction> getAttraction(ArrayList<Attraction> list, String parentId) {
        ArrayList<Attraction> modifiedList = new ArrayList<Attraction>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).childs.size(); j++) {
                if (list.get(i).childs.get(j).parent.equals(parentId))
                    modifiedList.add(list.get(i).childs.get(j));
            }
        }
        return modifiedList;
    }

    /**
     * Matches at two depths. A direct child whose parent equals attraction.id is added only if it
     * has children of its own. A non-matching child is searched one level further, and its
     * matching grandchildren are added whether or not they have children. Example: with top node C
     * whose child B has places, passing C returns B and passing B returns B's places.
     */
    public static ArrayList<Attraction> getAttractionsByParentId(ArrayList<Attraction> list, Attraction attraction) {
        ArrayList<Attraction> temp = new ArrayList<Attraction>();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).childs != null && !list.get(i).childs.isEmpty())
                for (int j = 0; j < list.get(i).childs.size(); j++) {
                    if (list.get(i).childs.get(j).parent.equals(attraction.id)) {
                        if (list.get(i).childs.get(j).childs != null && !list.get(i).childs.get(j).childs.isEmpty())
                            temp.add(list.get(i).childs.get(j));
                    } else if (list.get(i).childs.get(j).childs != null && !list.get(i).childs.get(j).childs.isEmpty())
                        for (int k = 0; k < list.get(i).childs.get(j).childs.size(); k++)
                            if (list.get(i).childs.get(j).childs.get(k).parent.equals(attraction.id))
                                temp.add(list.get(i).childs.get(j).childs.get(k));
                }
        return temp;
    }

    /**
     * Logs one line per place at error level, so countries or cities without places produce no
     * output.
     */
    public static void logAttractionsTree(ArrayList<Attraction> list) {
        ArrayList<Attraction> countryList = AttractionUtils.getParentAttractions(list);
        for (int i = 0; i < countryList.size(); i++) {
            // countryList is passed rather than list, so only the children of top nodes are
            // searched.
            ArrayList<Attraction> cityList = AttractionUtils.getCityAttractions(countryList, countryList.get(i).id);
            for (int j = 0; j < cityList.size(); j++) {
                ArrayList<Attraction> placeList = AttractionUtils.getAttraction(cityList, cityList.get(j).id);
                for (int k = 0; k < placeList.size(); k++)
                    LogUtils.error(LOG_TAG, "Country: " + countryList.get(i).name + ";\n\tCity: " + cityList.get(j).name + ";\n\t\tPlace " + placeList.get(k).name);
            }
        }
    }

}
