/*
 * Holds a quiz's questions together with a list that maps each pager position to a question index.
 * The mapping starts as one entry per question. When a position past its end is requested, it is
 * extended by appending the next unanswered question after the last mapped one, wrapping to the
 * start. Both lists are written to and read from JSON through SbJsonMapper as "questions" and
 * "questionIndices". Equality compares the mapping and each question's class, state flags, number
 * and card display.
 */
package com.calnorel.ui.quiz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.json.SbJsonMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to house the quiz questions for the
 * current quiz.
 */
public class QuizCarousel implements Serializable, Iterable<QuizQuestion>
{
    private List<QuizQuestion> mQuestions;
    /**
     * Entry p is the index into mQuestions shown at position p; a question can appear at several
     * positions.
     */
    private List<Integer> mQuestionIndices;
    
    public static QuizCarousel createFromJsonString(String jsonString) throws IOException
    {
        // A null string gives a null carousel rather than an exception.
        return jsonString == null ? null : SbJsonMapper.<QuizCarousel>jsonToObject(jsonString, QuizCarousel.class);
    }
    
    /**
     * Leaves both lists null until the JSON setters fill them; most readers check mQuestions for
     * null.
     */
    public QuizCarousel()
    {
        // For JSon deserialization:
    }
    
    public QuizCarousel(List<QuizQuestion> questions)
    {
        this(questions, null);
    }
    
    public QuizCarousel(List<QuizQuestion> questions, List<Integer> questionIndices)
    {
        if(questions == null)
            throw new IllegalArgumentException("Questions cannot be null");
        if(questions.isEmpty())
            throw new IllegalArgumentException("Questions cannot be empty");
        mQuestions = questions;
        initQuestionIndices(questionIndices);
    }
    
    protected void initQuestionIndices(List<Integer> questionIndices)
    {
        // A supplied mapping is copied, so later growth does not change the caller's list.
        if(questionIndices != null)
            mQuestionIndices = new ArrayList<Integer>(questionIndices);
        else
        {
            // Default mapping is the identity, e.g. three questions give [0, 1, 2].
            mQuestionIndices = new ArrayList<Integer>();
            int nQuestions = mQuestions.size();
            for(int i = 0; i < nQuestions; i++)
                mQuestionIndices.add(i);
        }
    }
    
    public QuizQuestion get(int index)
    {
        return mQuestions.get(indexOf(index));
    }
    
    public int indexOf(int position)
    {
        int result;
        if(mQuestions == null)
        {
            result = -1;
        }
        else
        {
            // Lookup grows the mapping, so size() and the serialized indices change as well.
            // Example with four questions where question 1 is answered, mapping [0, 1, 2, 3] and
            // position 5: after 3 the search from 4 wraps to 0, then after 0 it skips 1 and picks
            // 2, giving [0, 1, 2, 3, 0, 2] and the result 2.
            while(mQuestionIndices.size() <= position)
            {
                // Extend the index list with the next unanswered question,
                // cycling through the question list as needed
                int lastIndex = mQuestionIndices.get(mQuestionIndices.size() - 1);
                mQuestionIndices.add(findNextUnansweredQuestion(lastIndex + 1));
            }
            result = mQuestionIndices.get(position);
        }
        return result;
    }
    
    public int indexOf(QuizQuestion question)
    {
        return mQuestions != null ? mQuestions.indexOf(question) : -1;
    }
    
    /**
     * Scans from questionIndex to the end, then from 0 up to questionIndex - 1, so every question
     * is checked once; returns -1 when all are answered. A questionIndex equal to the question
     * count goes straight to the wrapped scan.
     */
    protected int findNextUnansweredQuestion(int questionIndex)
    {
        int nQuestions = mQuestions.size();
        for(int i = questionIndex; i < nQuestions; i++)
            if(!mQuestions.get(i).isAnswered())
                return i;
        for(int i = 0; i < questionIndex; i++)
            if(!mQuestions.get(i).isAnswered())
                return i;
        return -1;
    }
    
    public int size()
    {
        // Counts mapped positions, not questions; see getQuestionCount for the latter.
        return mQuestionIndices != null ? mQuestionIndices.size() : 0;
    }
    
    @JsonIgnore
    public int getQuestionCount()
    {
        return mQuestions != null ? mQuestions.size() : 0;
    }
    
    public boolean canGrow()
    {
        // True only when at least two questions are unanswered; with one or none the adapter uses
        // a fixed page count.
        boolean result = false;
        if(mQuestions != null)
        {
            int unanswered = 0;
            for(QuizQuestion q : mQuestions)
            {
                if(!q.isAnswered())
                {
                    unanswered++;
                    
                    // More than one unanswered question left
                    if(unanswered > 1)
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    
    @JsonIgnore
    public boolean isAnyQuestionAnswered()
    {
        if(mQuestions != null)
        {
            for(QuizQuestion q : mQuestions)
            {
                if(q.isAnswered())
                    return true;
            }
        }
        return false;
    }
    
    public String toJsonString() throws IOException
    {
        return SbJsonMapper.objectToJson(this, false);
    }
    
    @JsonProperty("questions")
    public List<QuizQuestion> getQuestions()
    {
        return mQuestions;
    }
    
    public void setQuestions(List<QuizQuestion> questions)
    {
        mQuestions = questions;
    }

    @JsonProperty("questionIndices")
    public List<Integer> getQuestionIndices()
    {
        return mQuestionIndices;
    }
    
    public void setQuestionIndices(List<Integer> questionIndices)
    {
        mQuestionIndices = questionIndices;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        // The mapping lists must be equal, or both null, and the question lists must match under
        // questionListsEqual.
        boolean result = true;
        if(obj instanceof QuizCarousel)
        {
            QuizCarousel other = (QuizCarousel)obj;
            if(mQuestionIndices == null)
            {
                result = other.mQuestionIndices == null && questionListsEqual(mQuestions, other.mQuestions);
            }
            else
            {
                result = mQuestionIndices.equals(other.mQuestionIndices) && questionListsEqual(mQuestions, other.mQuestions);
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    private static boolean questionListsEqual(List<QuizQuestion> questions1, List<QuizQuestion> questions2)
    {
        boolean result;
        if(questions1 == null && questions2 == null)
        {
            result = true;
        }
        else if(questions1 == null)
        {
            result = false;
        }
        else if(questions2 == null)
        {
            result = false;
        }
        else
        {
            // Lists of different length are unequal; otherwise questions are compared pairwise in
            // order.
            if(questions1.size() == questions2.size())
            {
                int nQuestions = questions1.size();
                for(int i = 0; i < nQuestions; i++)
                    if(!questionsEqual(questions1.get(i), questions2.get(i)))
                        return false;
                result = true;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Compares questions field by field rather than through QuizQuestion.equals: class, answered,
     * touched and correct flags, question number, then card display.
     */
    private static boolean questionsEqual(QuizQuestion q1, QuizQuestion q2)
    {
        boolean result = true;
        if(q1 == null && q2 == null)
        {
            // Same, nothing more need to be done
        }
        else if(q1 == null)
        {
            result = false;
        }
        else if(q2 == null)
        {
            result = false;
        }
        else if(!q1.getClass().equals(q2.getClass()))
        {
            result = false;
        }
        else if(q1.isAnswered() != q2.isAnswered())
        {
            result = false;
        }
        else if(q1.isTouched() != q2.isTouched())
        {
            result = false;
        }
        else if(q1.isCorrect() != q2.isCorrect())
        {
            result = false;
        }
        else if(q1.getQuestionNum() != q2.getQuestionNum())
        {
            result = false;
        }
        else
        {
            if(!cardDisplaysEqual(q1.getCardDisplay(), q2.getCardDisplay()))
                result = false;
        }
        return result;
    }
    
    /**
     * A null display equals only another null display.
     */
    private static boolean cardDisplaysEqual(CardDisplay cd1, CardDisplay cd2)
    {
        boolean result = false;
        if(cd1 == null && cd2 == null)
        {
            result = true;
        }
        else if(cd1 != null && cd2 != null)
        {
            result = cd1.equals(cd2);
        }
        return result;
    }

    @Override
    public Iterator<QuizQuestion> iterator()
    {
        // With no question list, iteration yields nothing.
        return mQuestions != null ? mQuestions.iterator() : new Iterator<QuizQuestion>(){
            public boolean hasNext()
            {
                return false;
            }
            public QuizQuestion next()
            {
                return null;
            }
            public void remove()
            {
            }
        };
    }
}
