/*
 * Builds the app's dependency graph from one ApplicationModule and hands its objects to
 * activities, fragments, services, adapters, view models and a database utility that ask for them.
 * Builder requires the module; the constructor then runs initialize once, which chains caching
 * providers so that settings, the OkHttp client, the database, each DAO and each repository are
 * created lazily on first get and then shared for the life of this component. Each public inject
 * overload delegates to a private helper that pushes values into the target through that type's
 * MembersInjector static setters. The CRM and giving data services are not cached here and are
 * requested from the module again on every injection.
 */
package com.norrevex.simplechurch.provider;

import com.norrevex.giving.service.GivingDataService;
import com.norrevex.giving.service.GivingDataService_MembersInjector;
import com.norrevex.giving.ui.GiveActivity;
import com.norrevex.giving.ui.GiveActivity_MembersInjector;
import com.norrevex.giving.ui.HistoryActivity;
import com.norrevex.giving.ui.HistoryActivity_MembersInjector;
import com.norrevex.giving.ui.PaymentMethodDetailsActivity;
import com.norrevex.giving.ui.PaymentMethodDetailsActivity_MembersInjector;
import com.norrevex.giving.ui.PaymentMethodsActivity;
import com.norrevex.giving.ui.PaymentMethodsActivity_MembersInjector;
import com.norrevex.giving.ui.RecurringGiftsFragment;
import com.norrevex.giving.ui.RecurringGiftsFragment_MembersInjector;
import com.norrevex.giving.ui.SummaryFragment;
import com.norrevex.giving.ui.SummaryFragment_MembersInjector;
import com.norrevex.simplechurch.db.AppDatabase;
import com.norrevex.simplechurch.db.GroupDao;
import com.norrevex.simplechurch.db.GroupPersonJoinDao;
import com.norrevex.simplechurch.db.LeaderDao;
import com.norrevex.simplechurch.db.PersonDao;
import com.norrevex.simplechurch.model.GroupsViewModel;
import com.norrevex.simplechurch.model.GroupsViewModel_MembersInjector;
import com.norrevex.simplechurch.model.PeopleViewModel;
import com.norrevex.simplechurch.model.PeopleViewModel_MembersInjector;
import com.norrevex.simplechurch.repository.GroupPersonJoinRepository;
import com.norrevex.simplechurch.repository.GroupRepository;
import com.norrevex.simplechurch.repository.LeaderRepository;
import com.norrevex.simplechurch.repository.PersonRepository;
import com.norrevex.simplechurch.service.DataService;
import com.norrevex.simplechurch.service.DataService_MembersInjector;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.service.SyncService;
import com.norrevex.simplechurch.service.SyncService_MembersInjector;
import com.norrevex.simplechurch.ui.AttendanceActivity;
import com.norrevex.simplechurch.ui.AttendanceActivity_MembersInjector;
import com.norrevex.simplechurch.ui.CalendarActivity;
import com.norrevex.simplechurch.ui.CalendarActivity_MembersInjector;
import com.norrevex.simplechurch.ui.CheckInActivity;
import com.norrevex.simplechurch.ui.CheckInActivity_MembersInjector;
import com.norrevex.simplechurch.ui.GroupDetailActivity;
import com.norrevex.simplechurch.ui.GroupDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.GroupsActivity;
import com.norrevex.simplechurch.ui.GroupsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.HomeFragment;
import com.norrevex.simplechurch.ui.HomeFragment_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualDetailActivity;
import com.norrevex.simplechurch.ui.IndividualDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualEditActivity;
import com.norrevex.simplechurch.ui.IndividualEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualImageActivity;
import com.norrevex.simplechurch.ui.IndividualImageActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualNotesActivity;
import com.norrevex.simplechurch.ui.IndividualNotesActivity_MembersInjector;
import com.norrevex.simplechurch.ui.IndividualsActivity;
import com.norrevex.simplechurch.ui.IndividualsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionEditActivity;
import com.norrevex.simplechurch.ui.InteractionEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionsActivity;
import com.norrevex.simplechurch.ui.InteractionsActivity_MembersInjector;
import com.norrevex.simplechurch.ui.InteractionsFragment;
import com.norrevex.simplechurch.ui.InteractionsFragment_MembersInjector;
import com.norrevex.simplechurch.ui.MainActivity;
import com.norrevex.simplechurch.ui.MainActivity_MembersInjector;
import com.norrevex.simplechurch.ui.MassContactActivity;
import com.norrevex.simplechurch.ui.MassContactActivity_MembersInjector;
import com.norrevex.simplechurch.ui.PledgeDetailActivity;
import com.norrevex.simplechurch.ui.PledgeDetailActivity_MembersInjector;
import com.norrevex.simplechurch.ui.PledgeEditActivity;
import com.norrevex.simplechurch.ui.PledgeEditActivity_MembersInjector;
import com.norrevex.simplechurch.ui.ProfileActivity;
import com.norrevex.simplechurch.ui.ProfileActivity_MembersInjector;
import com.norrevex.simplechurch.ui.ProfileDetailsFragment;
import com.norrevex.simplechurch.ui.ProfileDetailsFragment_MembersInjector;
import com.norrevex.simplechurch.ui.SignInFragment;
import com.norrevex.simplechurch.ui.SignInFragment_MembersInjector;
import com.norrevex.simplechurch.util.DBUtils;
import com.norrevex.simplechurch.util.DBUtils_MembersInjector;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter;
import com.norrevex.simplechurch.widget.IndividualDetailsAdapter_MembersInjector;
import com.norrevex.simplechurch.widget.IndividualsAdapter;
import com.norrevex.simplechurch.widget.IndividualsAdapter_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Each Provider field below is assigned once in initialize and wrapped by DoubleCheck, so get
   * returns one shared instance per component; the fields are not final only because they are set
   * after the constructor's first statement.
   */
  private Provider<Settings> providesSettingsProvider;

  private Provider<OkHttpClient> providesHttpClientProvider;

  /**
   * Declared before the database provider, but field order has no effect; what matters is that
   * initialize assigns the database provider before this one is built from it.
   */
  private Provider<GroupDao> providesGroupDaoProvider;

  /**
   * Root of every DAO chain: the module is asked for the database only on the first get through
   * any DAO, repository or direct injection, and never again afterwards.
   */
  private Provider<AppDatabase> providesRoomDatabaseProvider;

  private Provider<GroupRepository> providesGroupRepositoryProvider;

  private Provider<LeaderDao> providesLeaderDaoProvider;

  private Provider<LeaderRepository> providesLeaderRepositoryProvider;

  private Provider<PersonDao> providesPersonDaoProvider;

  private Provider<PersonRepository> providesPersonRepositoryProvider;

  private Provider<GroupPersonJoinDao> providesGroupPersonJoinDaoProvider;

  private Provider<GroupPersonJoinRepository> providesGroupPersonJoinRepositoryProvider;

  /**
   * Kept so the uncached CRM and giving data service methods can be called on this module at
   * injection time, unlike the other dependencies, which are captured inside providers.
   */
  private final ApplicationModule applicationModule;

  /**
   * Private so instances come only from Builder.build, which has already rejected a missing
   * module; initialize must run here before any inject call, or every provider field would still
   * be null.
   */
  private DaggerApplicationComponent(ApplicationModule applicationModuleParam) {
    this.applicationModule = applicationModuleParam;
    initialize(applicationModuleParam);
  }

  /**
   * Entry point for callers: set the module, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates no application objects itself; it only links factories to the module and to each
   * other, so the real construction cost is paid on the first injection that calls get.
   */
  private void initialize(final ApplicationModule applicationModuleParam) {
    // DoubleCheck turns the module's settings factory into a one-instance provider; every setter
    // call below that passes providesSettingsProvider.get() receives that same Settings object.
    this.providesSettingsProvider = DoubleCheck.provider(ApplicationModule_ProvidesSettingsFactory.create(applicationModuleParam));
    this.providesHttpClientProvider = DoubleCheck.provider(ApplicationModule_ProvidesHttpClientFactory.create(applicationModuleParam));
    // Must be assigned before the four DAO lines below, because each DAO factory keeps the
    // provider reference it is handed at creation; moving this line after them would hand those
    // factories a null provider.
    this.providesRoomDatabaseProvider = DoubleCheck.provider(ApplicationModule_ProvidesRoomDatabaseFactory.create(applicationModuleParam));
    // Each DAO provider depends on the shared database provider, so all DAOs come from the same
    // AppDatabase instance.
    this.providesGroupDaoProvider = DoubleCheck.provider(ApplicationModule_ProvidesGroupDaoFactory.create(applicationModuleParam, providesRoomDatabaseProvider));
    // Example trace: the first providesGroupRepositoryProvider.get() asks the group DAO provider,
    // which asks the database provider, which asks the module for the database; all three results
    // are cached, so a second get returns the same repository without touching the module.
    this.providesGroupRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvidesGroupRepositoryFactory.create(applicationModuleParam, providesGroupDaoProvider));
    this.providesLeaderDaoProvider = DoubleCheck.provider(ApplicationModule_ProvidesLeaderDaoFactory.create(applicationModuleParam, providesRoomDatabaseProvider));
    this.providesLeaderRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvidesLeaderRepositoryFactory.create(applicationModuleParam, providesLeaderDaoProvider));
    this.providesPersonDaoProvider = DoubleCheck.provider(ApplicationModule_ProvidesPersonDaoFactory.create(applicationModuleParam, providesRoomDatabaseProvider));
    this.providesPersonRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvidesPersonRepositoryFactory.create(applicationModuleParam, providesPersonDaoProvider));
    this.providesGroupPersonJoinDaoProvider = DoubleCheck.provider(ApplicationModule_ProvidesGroupPersonJoinDaoFactory.create(applicationModuleParam, providesRoomDatabaseProvider));
    // Same DAO-then-repository pairing as the group, leader and person chains above, so this
    // repository must come after its DAO provider.
    this.providesGroupPersonJoinRepositoryProvider = DoubleCheck.provider(ApplicationModule_ProvidesGroupPersonJoinRepositoryFactory.create(applicationModuleParam, providesGroupPersonJoinDaoProvider));
  }

  /**
   * AppDatabase gets no members from this component, so this overload returns without changing the
   * object.
   */
  @Override
  public void inject(AppDatabase appDatabase) {
  }

  /**
   * Every public inject overload below follows this shape: it forwards to a private helper and
   * ignores the helper's return value, which is just the same instance passed in.
   */
  @Override
  public void inject(AttendanceActivity activity) {
    injectAttendanceActivity(activity);
  }

  @Override
  public void inject(CalendarActivity activity) {
    injectCalendarActivity(activity);
  }

  @Override
  public void inject(CheckInActivity activity) {
    injectCheckInActivity(activity);
  }

  /**
   * The service must already exist; injection only sets its fields and does not create it.
   */
  @Override
  public void inject(DataService service) {
    injectDataService(service);
  }

  @Override
  public void inject(GiveActivity activity) {
    injectGiveActivity(activity);
  }

  @Override
  public void inject(GivingDataService service) {
    injectGivingDataService(service);
  }

  @Override
  public void inject(GroupDetailActivity activity) {
    injectGroupDetailActivity(activity);
  }

  @Override
  public void inject(GroupsActivity activity) {
    injectGroupsActivity(activity);
  }

  @Override
  public void inject(HistoryActivity activity) {
    injectHistoryActivity(activity);
  }

  @Override
  public void inject(HomeFragment fragment) {
    injectHomeFragment(fragment);
  }

  @Override
  public void inject(IndividualsActivity activity) {
    injectIndividualsActivity(activity);
  }

  @Override
  public void inject(IndividualsAdapter adapter) {
    injectIndividualsAdapter(adapter);
  }

  @Override
  public void inject(IndividualDetailActivity activity) {
    injectIndividualDetailActivity(activity);
  }

  @Override
  public void inject(IndividualEditActivity activity) {
    injectIndividualEditActivity(activity);
  }

  @Override
  public void inject(IndividualImageActivity activity) {
    injectIndividualImageActivity(activity);
  }

  @Override
  public void inject(IndividualNotesActivity activity) {
    injectIndividualNotesActivity(activity);
  }

  @Override
  public void inject(InteractionsActivity activity) {
    injectInteractionsActivity(activity);
  }

  @Override
  public void inject(InteractionEditActivity activity) {
    injectInteractionEditActivity(activity);
  }

  @Override
  public void inject(InteractionsFragment fragment) {
    injectInteractionsFragment(fragment);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(MassContactActivity activity) {
    injectMassContactActivity(activity);
  }

  @Override
  public void inject(PaymentMethodDetailsActivity activity) {
    injectPaymentMethodDetailsActivity(activity);
  }

  @Override
  public void inject(PaymentMethodsActivity activity) {
    injectPaymentMethodsActivity(activity);
  }

  @Override
  public void inject(PledgeDetailActivity activity) {
    injectPledgeDetailActivity(activity);
  }

  @Override
  public void inject(PledgeEditActivity activity) {
    injectPledgeEditActivity(activity);
  }

  @Override
  public void inject(ProfileActivity activity) {
    injectProfileActivity(activity);
  }

  @Override
  public void inject(ProfileDetailsFragment fragment) {
    injectProfileDetailsFragment(fragment);
  }

  @Override
  public void inject(RecurringGiftsFragment fragment) {
    injectRecurringGiftsFragment(fragment);
  }

  @Override
  public void inject(SignInFragment fragment) {
    injectSignInFragment(fragment);
  }

  @Override
  public void inject(SummaryFragment fragment) {
    injectSummaryFragment(fragment);
  }

  @Override
  public void inject(SyncService service) {
    injectSyncService(service);
  }

  @Override
  public void inject(DBUtils dbUtils) {
    injectDBUtils(dbUtils);
  }

  @Override
  public void inject(GroupsViewModel groupsViewModel) {
    injectGroupsViewModel(groupsViewModel);
  }

  @Override
  public void inject(PeopleViewModel peopleViewModel) {
    injectPeopleViewModel(peopleViewModel);
  }

  @Override
  public void inject(IndividualDetailsAdapter adapter) {
    injectIndividualDetailsAdapter(adapter);
  }

  /**
   * Pattern for the helpers: each call to the static ProvidesCrmDataService method goes to the
   * module anew with no DoubleCheck wrapper, so whether two targets share a data service depends
   * on that module method, while the settings value always comes from the cached provider.
   */
  private AttendanceActivity injectAttendanceActivity(AttendanceActivity instance) {
    AttendanceActivity_MembersInjector.injectData(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    AttendanceActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private CalendarActivity injectCalendarActivity(CalendarActivity instance) {
    CalendarActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private CheckInActivity injectCheckInActivity(CheckInActivity instance) {
    CheckInActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    CheckInActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Heaviest target: it receives the HTTP client, settings, all four repositories and the database
   * itself, so injecting it first forces creation of the whole cached graph at once.
   */
  private DataService injectDataService(DataService instance) {
    DataService_MembersInjector.injectClient(instance, providesHttpClientProvider.get());
    DataService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    DataService_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    DataService_MembersInjector.injectLeaderRepository(instance, providesLeaderRepositoryProvider.get());
    DataService_MembersInjector.injectPersonRepository(instance, providesPersonRepositoryProvider.get());
    DataService_MembersInjector.injectGroupPersonJoinRepository(instance, providesGroupPersonJoinRepositoryProvider.get());
    // The database passed here is the same cached instance the repositories above were built on,
    // so direct database work and repository work share one database object.
    DataService_MembersInjector.injectAppDatabase(instance, providesRoomDatabaseProvider.get());
    return instance;
  }

  /**
   * Needs only the giving data service, fetched uncached from the module each time an instance is
   * injected.
   */
  private GiveActivity injectGiveActivity(GiveActivity instance) {
    GiveActivity_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    return instance;
  }

  /**
   * Shares the cached HTTP client and settings with DataService, so both services use one client
   * and one settings object.
   */
  private GivingDataService injectGivingDataService(GivingDataService instance) {
    GivingDataService_MembersInjector.injectClient(instance, providesHttpClientProvider.get());
    GivingDataService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Receives both group repositories; each comes from its own cached chain, so both rest on the
   * single shared database.
   */
  private GroupDetailActivity injectGroupDetailActivity(GroupDetailActivity instance) {
    GroupDetailActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    GroupDetailActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    GroupDetailActivity_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    GroupDetailActivity_MembersInjector.injectGroupPersonJoinRepository(instance, providesGroupPersonJoinRepositoryProvider.get());
    return instance;
  }

  private GroupsActivity injectGroupsActivity(GroupsActivity instance) {
    GroupsActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    GroupsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * One of the targets that gets both the giving and the CRM data services; each is a separate
   * module call made during this injection.
   */
  private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
    HistoryActivity_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    HistoryActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  private HomeFragment injectHomeFragment(HomeFragment instance) {
    HomeFragment_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    HomeFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Setter order does not matter for correctness, since each value is fetched independently; here
   * settings is set before the data service, the reverse of most helpers.
   */
  private IndividualsActivity injectIndividualsActivity(IndividualsActivity instance) {
    IndividualsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    IndividualsActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    IndividualsActivity_MembersInjector.injectPersonRepository(instance, providesPersonRepositoryProvider.get());
    return instance;
  }

  /**
   * Adapters get only cached values, so injecting many adapter instances reuses one Settings
   * object.
   */
  private IndividualsAdapter injectIndividualsAdapter(IndividualsAdapter instance) {
    IndividualsAdapter_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private IndividualDetailActivity injectIndividualDetailActivity(IndividualDetailActivity instance) {
    IndividualDetailActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    IndividualDetailActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    IndividualDetailActivity_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    return instance;
  }

  private IndividualEditActivity injectIndividualEditActivity(IndividualEditActivity instance) {
    IndividualEditActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    IndividualEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private IndividualImageActivity injectIndividualImageActivity(IndividualImageActivity instance) {
    IndividualImageActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    IndividualImageActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private IndividualNotesActivity injectIndividualNotesActivity(IndividualNotesActivity instance) {
    IndividualNotesActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  /**
   * Receives settings only, with no data service, unlike InteractionEditActivity below.
   */
  private InteractionsActivity injectInteractionsActivity(InteractionsActivity instance) {
    InteractionsActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private InteractionEditActivity injectInteractionEditActivity(InteractionEditActivity instance) {
    InteractionEditActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    InteractionEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    InteractionEditActivity_MembersInjector.injectPersonRepository(instance, providesPersonRepositoryProvider.get());
    return instance;
  }

  private InteractionsFragment injectInteractionsFragment(InteractionsFragment instance) {
    InteractionsFragment_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  /**
   * Gets both data services plus settings; the two module calls happen on each injection.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    MainActivity_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    MainActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private MassContactActivity injectMassContactActivity(MassContactActivity instance) {
    MassContactActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    MassContactActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Gets the giving data service alone, with no settings or CRM service.
   */
  private PaymentMethodDetailsActivity injectPaymentMethodDetailsActivity(
      PaymentMethodDetailsActivity instance) {
    PaymentMethodDetailsActivity_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    return instance;
  }

  private PaymentMethodsActivity injectPaymentMethodsActivity(PaymentMethodsActivity instance) {
    PaymentMethodsActivity_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    return instance;
  }

  private PledgeDetailActivity injectPledgeDetailActivity(PledgeDetailActivity instance) {
    PledgeDetailActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  private PledgeEditActivity injectPledgeEditActivity(PledgeEditActivity instance) {
    PledgeEditActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    PledgeEditActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private ProfileActivity injectProfileActivity(ProfileActivity instance) {
    ProfileActivity_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    ProfileActivity_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private ProfileDetailsFragment injectProfileDetailsFragment(ProfileDetailsFragment instance) {
    ProfileDetailsFragment_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    ProfileDetailsFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  private RecurringGiftsFragment injectRecurringGiftsFragment(RecurringGiftsFragment instance) {
    RecurringGiftsFragment_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    return instance;
  }

  private SignInFragment injectSignInFragment(SignInFragment instance) {
    SignInFragment_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  /**
   * Mirrors MainActivity's mix of both data services and settings, in a different setter order.
   */
  private SummaryFragment injectSummaryFragment(SummaryFragment instance) {
    SummaryFragment_MembersInjector.injectGivingService(instance, ApplicationModule_ProvidesGivingDataServiceFactory.providesGivingDataService(applicationModule));
    SummaryFragment_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    SummaryFragment_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * The sync service gets a data service through the module call, not the cached graph, so it is
   * not handed the same object that inject(DataService) fills in unless the module method returns
   * one.
   */
  private SyncService injectSyncService(SyncService instance) {
    SyncService_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    SyncService_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * Receives the same repositories that DataService uses, minus the leader repository, all built
   * on the shared database.
   */
  private DBUtils injectDBUtils(DBUtils instance) {
    DBUtils_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    DBUtils_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    DBUtils_MembersInjector.injectPersonRepository(instance, providesPersonRepositoryProvider.get());
    DBUtils_MembersInjector.injectGroupPersonJoinRepository(instance, providesGroupPersonJoinRepositoryProvider.get());
    return instance;
  }

  /**
   * Each get here returns the shared repository and settings, so every view model instance sees
   * the same group repository.
   */
  private GroupsViewModel injectGroupsViewModel(GroupsViewModel instance) {
    GroupsViewModel_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    GroupsViewModel_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    return instance;
  }

  /**
   * The only view model given a data service; that value is requested from the module during this
   * injection.
   */
  private PeopleViewModel injectPeopleViewModel(PeopleViewModel instance) {
    PeopleViewModel_MembersInjector.injectPersonRepository(instance, providesPersonRepositoryProvider.get());
    PeopleViewModel_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    PeopleViewModel_MembersInjector.injectSettings(instance, providesSettingsProvider.get());
    PeopleViewModel_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    return instance;
  }

  /**
   * Combines an uncached data service with the cached group repository.
   */
  private IndividualDetailsAdapter injectIndividualDetailsAdapter(
      IndividualDetailsAdapter instance) {
    IndividualDetailsAdapter_MembersInjector.injectDataService(instance, ApplicationModule_ProvidesCrmDataServiceFactory.providesCrmDataService(applicationModule));
    IndividualDetailsAdapter_MembersInjector.injectGroupRepository(instance, providesGroupRepositoryProvider.get());
    return instance;
  }

  /**
   * One-shot configuration object; build checks that the module was set and passes it to the
   * component's constructor.
   */
  public static final class Builder {
    /**
     * Stays null until applicationModule is called; build rejects that null state.
     */
    private ApplicationModule applicationModule;

    /**
     * Private so builders are obtained only through DaggerApplicationComponent.builder.
     */
    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws a NullPointerException at once on a null module, so the
     * error shows at the call that set it; a later call replaces the earlier module.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    /**
     * Each call makes a new component with its own providers, so objects cached in one component
     * are not shared with another built from the same builder.
     */
    public ApplicationComponent build() {
      // Throws an IllegalStateException naming ApplicationModule when the setter above was never
      // called, before any constructor or provider wiring runs.
      Preconditions.checkBuilderRequirement(applicationModule, ApplicationModule.class);
      return new DaggerApplicationComponent(applicationModule);
    }
  }
}
