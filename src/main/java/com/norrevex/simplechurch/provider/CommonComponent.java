/*
 * Declares overloaded inject methods that accept an instance of one class each. The classes come
 * from the simplechurch ui, widget, model, service, db and util packages and from the giving
 * package. The interface holds no state and sets no call order. A caller passes an already-created
 * object and gets nothing back, since every overload returns void.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.ui.GiveActivity;
import com.norrevex.giving.ui.HistoryActivity;
import com.norrevex.giving.ui.PaymentMethodDetailsActivity;
import com.norrevex.giving.ui.PaymentMethodsActivity;
import com.norrevex.giving.ui.RecurringGiftsFragment;
import com.norrevex.giving.ui.SummaryFragment;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.model.GroupsViewModel;
import com.norrevex.simplechurch.model.PeopleViewModel;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.ui.AttendanceActivity;
import com.norrevex.simplechurch.ui.CalendarActivity;
import com.norrevex.simplechurch.ui.CheckInActivity;
import com.norrevex.simplechurch.ui.GroupDetailActivity;
import com.norrevex.simplechurch.ui.GroupsActivity;
import com.norrevex.simplechurch.ui.HomeFragment;
import com.norrevex.simplechurch.ui.IndividualDetailActivity;
import com.norrevex.simplechurch.ui.IndividualEditActivity;
import com.norrevex.simplechurch.ui.IndividualImageActivity;
import com.norrevex.simplechurch.ui.IndividualNotesActivity;
import com.norrevex.simplechurch.ui.IndividualsActivity;
import com.norrevex.simplechurch.ui.InteractionEditActivity;
import com.norrevex.simplechurch.ui.InteractionsActivity;
import com.norrevex.simplechurch.ui.InteractionsFragment;
import com.norrevex.simplechurch.ui.MainActivity;
import com.norrevex.simplechurch.ui.MassContactActivity;
import com.norrevex.simplechurch.ui.PledgeDetailActivity;
import com.norrevex.simplechurch.ui.PledgeEditActivity;
import com.norrevex.simplechurch.ui.ProfileActivity;
import com.norrevex.simplechurch.ui.ProfileDetailsFragment;
import com.norrevex.simplechurch.ui.SignInFragment;
import com.norrevex.simplechurch.util.DBUtils;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;
import com.norrevex.simplechurch.widget.IndividualsAdapter;

/**
 * Java picks the overload at compile time from the argument's declared type. An instance typed as
 * a subclass of a listed class resolves to that class's overload, and an argument typed as none of
 * them does not compile. A bare null literal is ambiguous among these 36 overloads and also fails
 * to compile.
 */
public interface CommonComponent {
    /**
     * The order of declarations carries no meaning. Supporting a new class means adding one more
     * overload with exactly that parameter type.
     */
    void inject(AppDatabase modelClass);
    void inject(CheckInActivity modelClass);
    void inject(CalendarActivity modelClass);
    void inject(DataService modelClass);
    void inject(MainActivity modelClass);
    void inject(DBUtils modelClass);
    void inject(IndividualsActivity modelClass);
    void inject(IndividualDetailActivity modelClass);
    void inject(IndividualDetailsAdapter modelClass);
    void inject(GroupDetailActivity modelClass);
    void inject(IndividualNotesActivity modelClass);
    void inject(IndividualsAdapter modelClass);
    void inject(HomeFragment modelClass);
    void inject(GroupsActivity modelClass);
    void inject(InteractionsActivity modelClass);
    void inject(InteractionsFragment modelClass);
    void inject(ProfileActivity modelClass);
    void inject(ProfileDetailsFragment modelClass);
    void inject(SignInFragment modelClass);
    void inject(SyncService modelClass);
    /**
     * From here through HistoryActivity the targets come from the giving package rather than
     * simplechurch, so both packages share this single entry point.
     */
    void inject(GivingDataService modelClass);
    void inject(GiveActivity modelClass);
    void inject(PaymentMethodsActivity modelClass);
    void inject(PaymentMethodDetailsActivity modelClass);
    void inject(SummaryFragment modelClass);
    void inject(RecurringGiftsFragment modelClass);
    void inject(HistoryActivity modelClass);
    void inject(InteractionEditActivity modelClass);
    void inject(IndividualEditActivity modelClass);
    void inject(PledgeDetailActivity modelClass);
    void inject(PledgeEditActivity modelClass);
    /**
     * GroupsViewModel and PeopleViewModel are listed alongside the activities and fragments, so a
     * model instance is passed here the same way a screen is.
     */
    void inject(GroupsViewModel modelClass);
    void inject(AttendanceActivity modelClass);
    void inject(IndividualImageActivity modelClass);
    void inject(MassContactActivity modelClass);
    void inject(PeopleViewModel modelClass);
}
