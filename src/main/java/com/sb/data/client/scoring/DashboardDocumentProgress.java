package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DeckInfo;
import com.sb.data.client.user.InvitationStatus;
import com.sb.data.client.user.UserProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Per-deck dashboard view holding class-wide averages plus the card and student lists. Both lists
 * are stored as given and are only ordered when read through their getters.
 */
@LegacyType("com.sb.data.client.scoring.DashboardDocumentProgress")
public class DashboardDocumentProgress
{
    /** The ID */
    @JsonProperty
    private int id;

    /** The name */
    @JsonProperty
    private String name;

    /** The average progress across the class. */
    @JsonProperty
    private int cardAverage;

    /** The average progress of all students. */
    @JsonProperty
    private int studentAverage;

    /** The list of cards in this deck. */
    private Collection<DashboardCardProgress> cards;

    /** The list of progress records per student. */
    private Collection<DashboardUserProgress> students;

    /** Class Name */
    @JsonProperty
    private String className;

    /** Folder ID */
    @JsonProperty
    private int folderID;

    /** Other decks in the class */
    @JsonProperty
    private List<DeckInfo> otherDecks;

    /** Logged in user */
    @JsonProperty
    private UserProfile currentUser;

    /**
     * @return The id
     */
    public int getId()
    {
        return id;
    }

    /**
     * @param id
     *        The id to set
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * @return The name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name
     *        The name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return The cardAverage
     */
    public int getCardAverage()
    {
        return cardAverage;
    }

    /**
     * @param cardAverage
     *        The cardAverage to set
     */
    public void setCardAverage(int cardAverage)
    {
        this.cardAverage = cardAverage;
    }

    /**
     * @return The studentAverage
     */
    public int getStudentAverage()
    {
        return studentAverage;
    }

    /**
     * @param studentAverage
     *        The studentAverage to set
     */
    public void setStudentAverage(int studentAverage)
    {
        this.studentAverage = studentAverage;
    }

    /**
     * @return The cards
     */
    @JsonProperty
    public List<DashboardCardProgress> getCards()
    {
        // Returns a sorted copy, ascending by card order number, and leaves the stored collection
        // as given. An unset collection returns null rather than an empty list.
        List<DashboardCardProgress> sortedCards = null;

        if (cards != null) {
            sortedCards = new ArrayList<DashboardCardProgress>(cards);
            Collections.sort(sortedCards, new Comparator<DashboardCardProgress>() {
                @Override
                public int compare(DashboardCardProgress o1, DashboardCardProgress o2)
                {
                    // Ordering reads the order number from each entry's display, so every card
                    // entry needs its display set before this is called.
                    int i1 = o1.getData().getCardOrderNumber();
                    int i2 = o2.getData().getCardOrderNumber();

                    // Uses a boxed compare rather than subtraction, so large or negative order
                    // numbers cannot overflow. Equal numbers keep their incoming order because the
                    // list sort is stable.
                    return Integer.valueOf(i1).compareTo(i2);
                }
            });
        }

        return sortedCards;
    }

    /**
     * @param cards
     *        The cards to set
     */
    public void setCards(Collection<DashboardCardProgress> cards)
    {
        this.cards = cards;
    }

    /**
     * @return The students
     */
    @JsonProperty
    public List<DashboardUserProgress> getStudents()
    {
        // Returns a sorted copy. Students are grouped by invitation status, then ordered by sort
        // string within each group. An unset collection returns null.
        List<DashboardUserProgress> sortedStudents = null;

        if (students != null) {
            sortedStudents = new ArrayList<DashboardUserProgress>(students);
            Collections.sort(sortedStudents, new Comparator<DashboardUserProgress>() {
                @Override
                public int compare(DashboardUserProgress o1, DashboardUserProgress o2)
                {
                    InvitationStatus.Status s1 = o1.getStatus();
                    InvitationStatus.Status s2 = o2.getStatus();

                    int retval = 0;

                    if (s1 != s2) {
                        // Statuses are ordered by enum ordinal, so reordering the status constants
                        // changes the dashboard order.
                        retval = Integer.valueOf(s1.ordinal()).compareTo(s2.ordinal());
                    } else {
                        // Sort strings are lower-cased when set, so names that differ only in case
                        // sort together. Each entry needs a sort string set before sorting.
                        String n1 = o1.getSortString();
                        String n2 = o2.getSortString();

                        retval = n1.compareTo(n2);
                    }

                    return retval;
                }
            });
        }

        return sortedStudents;
    }

    /**
     * @param students
     *        The students to set
     */
    public void setStudents(Collection<DashboardUserProgress> students)
    {
        this.students = students;
    }

    /**
     * @return The className
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * @param className
     *        The className to set
     */
    public void setClassName(String className)
    {
        this.className = className;
    }

    /**
     * @return The folderID
     */
    public int getFolderID()
    {
        return folderID;
    }

    /**
     * @param folderID
     *        The folderID to set
     */
    public void setFolderID(int folderID)
    {
        this.folderID = folderID;
    }

    /**
     * @return The otherDecks
     */
    public List<DeckInfo> getOtherDecks()
    {
        return otherDecks;
    }

    /**
     * @param otherDecks
     *        The otherDecks to set
     */
    public void setOtherDecks(List<DeckInfo> otherDecks)
    {
        this.otherDecks = otherDecks;
    }

    /**
     * @return The currentUser
     */
    public UserProfile getCurrentUser()
    {
        return currentUser;
    }

    /**
     * @param currentUser
     *        The currentUser to set
     */
    public void setCurrentUser(UserProfile currentUser)
    {
        this.currentUser = currentUser;
    }
}
