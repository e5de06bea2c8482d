/*
 * A growable, unsynchronized object array in the style of java.util.Vector. count marks the live
 * prefix of elements, and every removal nulls the freed slot so removed objects are not kept
 * reachable.
 */
package com.solsatra.android.GAND.GloftWAMP.S800x480;

public final class ObjectVector
{
    /**
     * Growth is linear: a full array gains 30 slots, so adding the 31st element to a default
     * vector reallocates it to 60.
     */
    private int capacityIncrement = 30;
    public Object[] elements;
    int count;

    public ObjectVector()
    {
        elements = new Object[30];
    }

    public ObjectVector(int initialCapacity)
    {
        elements = new Object[initialCapacity];
    }

    public final void addElement(Object obj)
    {
        if (count + 1 > elements.length)
        {
            Object newElements[] = new Object[capacityIncrement + elements.length];
            for (int i = 0; i < elements.length; i++)
            {
                newElements[i] = elements[i];
                elements[i] = null;
            }

            elements = null;
            elements = newElements;
        }
        elements[count++] = obj;
    }

    /**
     * Checks only the array bounds, not count, so an index in [size, capacity) returns a cleared
     * null slot.
     */
    public final Object elementAt(int i)
    {
        return elements[i];
    }

    public final int indexOf(Object obj)
    {
        int i = 0;
        if(obj == null)
        {
            for(; i < count; i++)
                if(elements[i] == null)
                    return i;
        } else
        {
            for(; i < count; i++)
                if(obj.equals(elements[i]))
                    return i;
        }
        return -1;
    }

    public final void removeAllElements()
    {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public final boolean removeElement(Object obj)
    {
        int i = indexOf(obj);
        boolean flag;
        if(i >= 0)
        {
            removeElementAt(i);
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public final void removeElementAt(int i)
    {
         if (i >= this.count)
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        // j is the number of trailing elements to shift left; with count 5 and i 1, elements 2 to
        // 4 move to 1 to 3 and slot 4 is nulled.
        int j = (this.count - i) - 1;
        if (j > 0)
        {
            System.arraycopy(this.elements, i + 1, this.elements, i, j);
        }
        this.count--;
        this.elements[this.count] = null;
    }

    /**
     * Only indexes below count are accepted, so this replaces an element and never appends one.
     */
    public final void setElementAt(Object obj, int i)
    {
        if (i >= count)
        {
            throw new ArrayIndexOutOfBoundsException();
        } else
        {
            elements[i] = obj;
            return;
        }
    }

    public final int size()
    {
        return count;
    }
}
