/*
 * Tests of NoCreditActivity's search, run after signing in, running splash() and waiting for the
 * first results. Each test sets criteria through the screen's spinners, name field and date
 * pickers, then compares the case numbers the list shows, in list order. search() clicks the
 * search button and returns once the refresh has ended, and cases() reads the FILING_NO of every
 * adapter position. The paging tests pull the list up and count its rows, and the offline variant
 * checks that a failed page is asked for again.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvatia.xueliang.activity.NoCreaditDetailActivity;
import com.syvatia.xueliang.activity.NoCreditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search of records of broken trust, its criteria, date range and paging. */
public class NoCreditTest extends ServerTest {
    /**
     * Both fields are set in openSearch before every test, and the helpers below use them.
     */
    private NoCreditActivity a;
    private ListView list;

    @Before
    public void openSearch() throws Exception {
        signIn("13800000001", "123456");
        splash();
        a = Robolectric.buildActivity(NoCreditActivity.class).setup().get();
        list = a.findViewById(R.id.nocredit_list_view);
        // The adapter is only set once the first search reply is in, so tests begin with a filled
        // list.
        await(() -> list.getAdapter() != null);
    }

    /** Searches; the case numbers listed once the reply arrived. */
    private List<String> search() throws Exception {
        a.findViewById(R.id.nocredit_search).performClick();
        await(() -> list.getTranslationY() == 0); // the refresh ends when the reply arrived
        return cases();
    }

    /**
     * Reads every adapter position, so the order of the result is the list's order.
     */
    private List<String> cases() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(text(row(list, i), R.id.FILING_NO));
        return rows;
    }

    private void pickDate(int field, int year, int month, int day) {
        a.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month arguments are 1-based and DatePickerDialog is 0-based, so pickDate(…, 2023, 6,
        // 1) selects June and the field reads "2023-6-1".
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle lets the date listener, with its checks and toasts, run before the test reads
        // the field.
        idle();
    }

    @Test
    public void searchListsNewestFirstAndRowOpensWithCodesAsWords() throws Exception {
        // The first page shows 10 rows, and the last page holds one more (see the load-more test).
        assertEquals(10, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("(2023)苏0801执110号", text(first, R.id.FILING_NO));
        assertEquals("某餐饮店: 未履行生效判决确定的给付义务", text(first, R.id.CONTENT));
        list.performItemClick(first, 0, 0);
        // Opening a row hides the search criteria panel.
        assertEquals(View.GONE, a.findViewById(R.id.nocredit_search_layout).getVisibility());
        View firm = Robolectric.buildActivity(NoCreaditDetailActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        // State, person type and type arrive as codes and are shown as words; a firm's record
        // hides the ID number row.
        assertEquals("屏蔽已驳回", text(firm, R.id.STATE));
        assertEquals("法人", text(firm, R.id.P_TYPE));
        assertEquals("企业", text(firm, R.id.TYPE));
        assertEquals(View.GONE, firm.findViewById(R.id.cid_layout).getVisibility());
        // Row 1 is a natural person, whose record also shows the ID number.
        list.performItemClick(null, 1, 1);
        View person = Robolectric.buildActivity(NoCreaditDetailActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("已发布", text(person, R.id.STATE));
        assertEquals("自然人", text(person, R.id.P_TYPE));
        assertEquals("个人", text(person, R.id.TYPE));
        assertEquals(View.VISIBLE, person.findViewById(R.id.cid_layout).getVisibility());
        assertEquals("320801199000009999", text(person, R.id.CID));
    }

    @Test
    public void criteriaGoOutAsCodesAndNarrowTheList() throws Exception {
        ((Spinner) a.findViewById(R.id.p_type)).setSelection(2);   // 自然人
        ((Spinner) a.findViewById(R.id.state)).setSelection(4);    // 已发布
        ((Spinner) a.findViewById(R.id.type)).setSelection(1);     // 个人
        // The idle lets the spinners' selection callbacks run before the search reads them.
        idle();
        assertEquals(List.of("(2023)苏0801执109号", "(2023)苏0801执106号", "(2023)苏0801执104号"), search());
        type(a, R.id.name, "刘");
        // The name is added to the same three criteria, which leaves one case.
        assertEquals(List.of("(2023)苏0801执104号"), search());
    }

    @Test
    public void areaCriterionKeepsThatBranchOfTheTree() throws Exception {
        Spinner area = a.findViewById(R.id.area_code);
        // The area is chosen by its label, so the test does not depend on its position in the
        // spinner.
        for (int i = 0; i < area.getCount(); i++)
            if (area.getItemAtPosition(i).toString().equals("山阳区")) area.setSelection(i);
        idle();
        assertEquals(List.of("(2023)苏0801执108号", "(2023)苏0801执103号"), search());
    }

    @Test
    public void endDateNeedsAnEarlierStartDate() throws Exception {
        // An end date picked before any start date is refused with a toast and leaves the field
        // empty.
        pickDate(R.id.timeEnd, 2023, 9, 30);
        assertEquals("请先选择起始日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.timeEnd));
        pickDate(R.id.timeStart, 2023, 6, 1);
        assertEquals("2023-6-1", text(a, R.id.timeStart));
        // An end date earlier than the start date is refused as well.
        pickDate(R.id.timeEnd, 2023, 5, 1);
        assertEquals("截止日期不能小于起始日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.timeEnd));
        pickDate(R.id.timeEnd, 2023, 9, 30);
        assertEquals("2023-9-30", text(a, R.id.timeEnd));
        // The range from 2023-6-1 to 2023-9-30 keeps four cases, newest first.
        assertEquals(List.of("(2023)苏0801执108号", "(2023)苏0801执107号", "(2023)苏0801执106号", "(2023)苏0801执105号"), search());
        // The clear button empties the start date.
        a.findViewById(R.id.timeStartClear).performClick();
        assertEquals("", text(a, R.id.timeStart));
    }

    @Test
    public void loadMoreAppendsTheLastPage() throws Exception {
        search();
        // A negative drag pulls the list up and loads the next page.
        drag(list, -600);
        rows(list, 11);
        // Index 10 is the single row of the last page.
        assertEquals("(2023)苏0801执100号", cases().get(10));
    }

    @Test // a failed load-more skipped its page
    public void loadMoreAfterAFailureLoadsThatPage() throws Exception {
        search();
        // The offline load-more must fail and show its alert before the same drag is repeated
        // online.
        offline(() -> { drag(list, -600); await(() -> dialog() != null); return null; });
        drag(list, -600);
        rows(list, 11);
    }
}
